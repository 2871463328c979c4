/*
 * Holds a row of check boxes and a submit button, driven by test commands that setCmd receives as
 * JSON text. An open command stores the question id and rebuilds the options. A close command
 * hides the panel only when its id matches the stored question. Submitting hides the panel and
 * reports the checked indexes. Because the question id is kept between commands, a close for an
 * older question is ignored.
 */
package com.briretix.plasoliveclassandroidsdk.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.briretix.plasoliveclassandroidsdk.R;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The answer panel of an in-class test. A test command's array [1, questionId, optionCount]
 * opens a question with options A, B, ...; [2, questionId] closes it. Submitting hands on the
 * question and the chosen options' indexes, such as "0,2".
 */
public class UpimeAnswer extends LinearLayout {

    public interface OnSubmitListener {
        void submit(int questionId, String content);
    }

    private OnSubmitListener listener;
    private int questionId;
    private final LinearLayout options;

    public UpimeAnswer(Context context, AttributeSet attrs) {
        super(context, attrs);
        options = new LinearLayout(context);
        addView(options);
        Button submit = new Button(context);
        submit.setId(R.id.bt_answer_submit);
        submit.setText(R.string.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuilder content = new StringBuilder();
                for (int i = 0; i < options.getChildCount(); i++) {
                    if (((CheckBox) options.getChildAt(i)).isChecked()) {
                        // Indexes are joined with commas in child order. With A and C checked on
                        // question 7, the listener gets (7, "0,2"); with nothing checked it gets
                        // an empty string.
                        content.append(content.length() > 0 ? "," : "").append(i);
                    }
                }
                setVisibility(GONE);
                listener.submit(questionId, content.toString());
            }
        });
        addView(submit);
    }

    public void setOnSubmitListener(OnSubmitListener listener) {
        this.listener = listener;
    }

    public void setCmd(String cmd) {
        try {
            JSONArray array = new JSONArray(cmd);
            int type = array.getInt(0);
            if (type == 1) {
                questionId = array.getInt(1);
                // The old options are removed so that checks from the previous question do not
                // carry over.
                options.removeAllViews();
                // Without a count, four options, A to D, are built; a count of 3 gives A, B and C.
                for (int i = 0; i < array.optInt(2, 4); i++) {
                    CheckBox option = new CheckBox(getContext());
                    option.setText(String.valueOf((char) ('A' + i)));
                    options.addView(option);
                }
                setVisibility(VISIBLE);
            } else if (type == 2 && array.getInt(1) == questionId) {
                setVisibility(GONE);
            }
        } catch (JSONException e) {
            // A malformed command is logged and changes nothing, and an unknown type is ignored as
            // well.
            Log.e("UpimeAnswer", "bad test command: " + cmd, e);
        }
    }

    /** 0 is the white theme, 1 the dark one. */
    public void setMode(int mode) {
        setBackgroundColor(mode == 0 ? Color.WHITE : Color.rgb(64, 66, 76));
    }
}
