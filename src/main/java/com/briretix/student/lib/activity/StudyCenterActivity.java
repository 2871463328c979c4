package com.briretix.student.lib.activity;

/** The study centre's screen is not in this part of the program: only its back-press listener is. */
public class StudyCenterActivity extends BaseActivity {

    public static Main.MyListener myListener;
}
