/*
 * Turns a numeric operation code plus a positional argument array into one remote Thrift call over
 * HTTP, and hands the reply to a callback. createExecutor builds an instance holding the code, the
 * arguments and the callback. run then switches on the code, builds a fresh client for the
 * matching service path through getThriftClient, casts each argument to the type that service
 * method takes, and passes the reply to callback.success. error and preHandler forward failures to
 * the same callback, and no client or transport is shared between instances.
 */
package com.briretix.client;

import com.briretix.mall.thrift.gen.TMallCategory;
import com.briretix.mall.thrift.gen.TMallCategoryService;
import com.briretix.mall.thrift.gen.TMallOrder;
import com.briretix.mall.thrift.gen.TMallOrderService;
import com.briretix.mall.thrift.gen.TMallProduct;
import com.briretix.mall.thrift.gen.TMallProductService;
import com.briretix.service.Executor;
import com.briretix.service.ExecutorCallback;
import com.briretix.thrift.gen.TAssignmentFile;
import com.briretix.thrift.gen.TAssignmentFileGroup;
import com.briretix.thrift.gen.TAssignmentFileGroupService;
import com.briretix.thrift.gen.TFileService;
import com.briretix.thrift.gen.TGroup;
import com.briretix.thrift.gen.TGroupServiceM;
import com.briretix.thrift.gen.TLiveClass;
import com.briretix.thrift.gen.TLiveClassServiceM;
import com.briretix.thrift.gen.TLoginInfo;
import com.briretix.thrift.gen.TMaxIds;
import com.briretix.thrift.gen.TMessage;
import com.briretix.thrift.gen.TMessageService;
import com.briretix.thrift.gen.TMessageToType;
import com.briretix.thrift.gen.TOrgFile;
import com.briretix.thrift.gen.TOrgFileGroup;
import com.briretix.thrift.gen.TOrgFileGroupService;
import com.briretix.thrift.gen.TQADetail;
import com.briretix.thrift.gen.TQAService;
import com.briretix.thrift.gen.TQAThreadDetail;
import com.briretix.thrift.gen.TStudent;
import com.briretix.thrift.gen.TTeacher;
import com.briretix.thrift.gen.TUpdateNums;
import com.briretix.thrift.gen.TUserServiceM;
import com.briretix.thrift.gen.TUserType;
import com.briretix.thrift.gen.TUserTypeReturn;
import com.briretix.thrift.gen.TVideoFile;
import com.briretix.thrift.gen.TVideoFileGroup;
import com.briretix.thrift.gen.XFile;
import com.briretix.thrift.gen.XFileGroup;
import com.briretix.thrift.gen.XFileGroupServiceM;
import com.briretix.thrift.gen.XFileGroupTotalAndList;
import com.briretix.thrift.gen.orgSettingService;
import com.briretix.util.BriretixProp;

import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.THttpClient;

/**
 * Each instance is a single request: the three Executor methods all read the fields filled in by
 * createExecutor and report only through the one callback stored there.
 */
public class DynamicClient implements Executor {
	//获取通用请求的client
	public Object getThriftClient(Class c,String url){
		try {
			// Every path constant starts with a slash, so a server base without a trailing slash
			// gives exactly one separator between host part and path.
			THttpClient client = new THttpClient(BriretixProp.getThrift_server()+url);
			TProtocol protocol = new TBinaryProtocol(client);
			// Reflection lets this one method serve every service's Client class; a class lacking
			// a TProtocol constructor ends in the catch below.
			Constructor constructor = c.getDeclaredConstructor(TProtocol.class);
			return  constructor.newInstance(protocol);
		} catch (Exception e) {
			// On any failure the result is null; the cast in run accepts null, and the first
			// remote call on it then throws NullPointerException out of run.
			e.printStackTrace();
		 	return null;
		}
	}
	
	/**
	 * Endpoint paths appended to the thrift server base; each service interface has its own path,
	 * with the mall services under a separate root whose paths end in .thrift.
	 */
	public static final String ASSIGNMENT_URL = "/briretix/thrift/assignmentfilegroup";
	public static final String CATEGORY_URL = "/briretix_mall/thrift/bin/category.thrift";
	public static final String FILE_URL = "/briretix/thrift/file";
	public static final String GET_TMESSAGE = "/briretix/thrift/message";
	public static final String GROUP_URL = "/briretix/thrift/group";
	public static final String LIVECLASS_URL = "/briretix/thrift/liveclass";
	public static final String MSG_URL = "/briretix/thrift/message";
	public static final String ORDER_URL = "/briretix_mall/thrift/bin/order.thrift";
	public static final String ORGFILEGROUP_URL = "/briretix/thrift/orgfilegroup";
	public static final String PRO_URL = "/briretix_mall/thrift/bin/product.thrift";
	public static final String QA_URL = "/briretix/thrift/qa";
	public static final String TEACHING_URL = "/yxt/thrift/bin/orgsetting";
	public static final String USER_URL = "/briretix/thrift/user";
	public static final String XFILEGROUP_URL = "/briretix/thrift/xfilegroup";
	
	/**
	 * Codes 0 to 4 all go to the QA service at QA_URL; every code must differ from all others
	 * because each is a case label in run's switch.
	 */
	public static final int METHOD_GET_THREADDETAIL = 0;
	public static final int METHOD_GET_QADETAIL = 1;
	public static final int METHOD_CREATE_QA = 2;
	public static final int METHOD_UPDATE_QA = 3;
	public static final int METHOD_CREATE_DETAIL = 4;
	
	/**
	 * Codes are grouped by their leading hex digit; 0x1xxx covers mall product, order and category
	 * calls plus org and video file groups.
	 */
	public static final int METHOD_GET_PRODUCT = 0x1001;
	public static final int METHOD_GET_COMPLETE_ORDER = 0x1002;
	public static final int METHOD_SEARCH_PRODUCT = 0x1003;
	public static final int METHOD_GET_CATEGORY = 0x1004;
	public static final int METHOD_GET_PRODUCT_BY_CATEGORY = 0x1005;
	public static final int METHOD_GET_CATEGORY_TOP = 0x1006;
	public static final int METHOD_SEARCH_ORGFILEGROUP = 0x1007;
	public static final int METHOD_GET_ORGFILEGROUP = 0x1008;
	public static final int METHOD_GET_ORGFILE = 0x100a;
	public static final int METHOD_GET_VIDEOFILE_BY_GROUP = 0x100c;
	public static final int METHOD_GET_ORGFILEGROUP_BYID = 0x100d;
	public static final int METHOD_GET_VIDEOFILEGROUP_BYID = 0x100e;
	
	/**
	 * 0x2xxx codes query groups at GROUP_URL, each taking an Integer then a String.
	 */
	public static final int METHOD_GET_GROUP = 0x2001;
	public static final int METHOD_GET_GROUP_T = 0x2002;
	public static final int METHOD_GET_GROUP_STUDENT = 0x2003;
	
	public static final int METHOD_UPLOAD_FILE = 0x3001;
	
	/**
	 * 0x4xxx codes all call the user service at USER_URL; student and teacher variants use
	 * separate remote methods.
	 */
	public static final int METHOD_USER_LOGIN = 0x4000;
	public static final int METHOD_UPDATE_USER_INFO = 0x4001;
	public static final int METHOD_UPDATE_PWD = 0x4002;
	public static final int METHOD_RESET_PWD = 0x4003;
	public static final int METHOD_BIND_DEVICE = 0x4004;
	public static final int METHOD_UPDATE_USER_INFO_T = 0x4005;
	public static final int METHOD_UPDATE_PWD_T = 0x4006;
	public static final int METHOD_USER_UPDATENUM = 0x4007;
	
	public static final int METHOD_GET_MSG = 0x5001;
	public static final int METHOD_DEL_MSG = 0x5002;
	
	/**
	 * 0x6xxx codes read assignment file groups and their files.
	 */
	public static final int METHOD_GET_ASSIGNMENT_GROUP = 0x6001;
	public static final int METHOD_GET_ASSIGNMENT_FILE_BY_GROUP = 0x6002;
	
	/**
	 * 0x7xxx codes call the XFile group service; its arguments are mostly Strings, unlike the
	 * other file services.
	 */
	public static final int METHOD_GET_XFILEGROUP = 0x7000;
	public static final int METHOD_GET_XFILE_BY_GROUP = 0x7001;
	public static final int METHOD_GET_XFILEGROUP_BY_ID = 0x7002;
	
	public static final int METHOD_GET_ORGSETTING = 0x8000;
	
	/**
	 * 0x9xxx mixes live class and message calls; the two message reads here need a Long first
	 * argument, unlike METHOD_GET_MSG.
	 */
	public static final int METHOD_GET_LIVECLASS = 0x9000;
	public static final int METHOD_GET_RECEIVE_MESSAGE = 0x9001;
	public static final int METHOD_GET_SEND_MESSAGE = 0x9002;
	public static final int METHOD_SEND_MESSAGE = 0x9003;
	
	/**
	 * Selects the case in run; a value matching no case makes run return without calling the
	 * callback at all.
	 */
	@SuppressWarnings("rawtypes")
	int method;
	/**
	 * Positional arguments whose count and types depend on method; too few elements throw
	 * ArrayIndexOutOfBoundsException and a wrong boxed type throws ClassCastException, both out of
	 * run.
	 */
	Object[] params;
	/**
	 * run calls success on this without a null check, so a request that runs needs a callback;
	 * error and preHandler tolerate null.
	 */
	ExecutorCallback callback;
	static Logger logger = Logger.getLogger(DynamicClient.class);
	/**
	 * The unchecked suppression covers the List<Integer> cast in METHOD_SEND_MESSAGE; generics are
	 * erased, so element types are not checked there.
	 */
	@SuppressWarnings("unchecked")
	public void run() throws Exception {
		// No default branch: each case creates its client, makes one remote call, passes the reply
		// to success and leaves the switch.
		switch(method) {
			case METHOD_GET_THREADDETAIL:{
				TQAService.Client client = (TQAService.Client)getThriftClient(TQAService.Client.class, QA_URL);
				// Expects params as String, Integer, String, in the order the remote method takes
				// them.
				List<TQAThreadDetail> result = client.getThreadDetailInc((String)params[0], (Integer)params[1], (String)params[2]);
				callback.success(result);
				break;
			}
			case METHOD_GET_QADETAIL:{
				TQAService.Client client=(TQAService.Client)getThriftClient(TQAService.Client.class, QA_URL);
				List<TQADetail> result = client.getQADetailByThreadId((Integer)params[0], (String)params[1]);
				callback.success(result);
				break;
			}
			case METHOD_CREATE_QA:{
				TQAService.Client client=(TQAService.Client)getThriftClient(TQAService.Client.class,QA_URL);
				TQAThreadDetail result = client.createQADetailAndQAThread((TQAThreadDetail)params[0], (String)params[1]);
				callback.success(result);
				break;
			}
			case METHOD_UPDATE_QA:{
				TQAService.Client client=(TQAService.Client)getThriftClient(TQAService.Client.class, QA_URL);
				boolean result = client.updateThreadStauts((Integer)params[0], (Integer)params[1], (String)params[2]);
				callback.success(result);
				break;
			}

			case METHOD_CREATE_DETAIL:{
				TQAService.Client client = (TQAService.Client)getThriftClient(TQAService.Client.class, QA_URL);
				TQADetail result = client.createQADetail((TQADetail)params[0], (String)params[1]);
				callback.success(result);
				break;
			}
			case METHOD_GET_PRODUCT:{
				TMallProductService.Client client = (TMallProductService.Client)getThriftClient(TMallProductService.Client.class, PRO_URL);
				// The second element must be a Long; an Integer such as 5 instead of 5L throws
				// ClassCastException, because a cast between boxed types never widens.
				TMallProduct tMallProduct = client.get_product_by_id((String)params[0], (Long)params[1]);
				callback.success(tMallProduct);
				break;
			}
			case METHOD_GET_COMPLETE_ORDER:{
				TMallOrderService.Client client = (TMallOrderService.Client)getThriftClient(TMallOrderService.Client.class, ORDER_URL);
				// The two Integer arguments follow the String, in this remote method's parameter
				// order.
				List<TMallOrder> list = client.get_current_user_complete_order((String)params[0], (Integer)params[1], (Integer)params[2]);
				callback.success(list);
				break;
			}
			case METHOD_SEARCH_PRODUCT:{
				TMallProductService.Client client = (TMallProductService.Client)getThriftClient(TMallProductService.Client.class, PRO_URL);
				List<TMallProduct> list = client.search_product((String)params[0],(String)params[1], (Integer)params[2], (Integer)params[3]);
				callback.success(list);
				break;
			}
			case METHOD_GET_CATEGORY:{
				TMallCategoryService.Client client = (TMallCategoryService.Client)getThriftClient(TMallCategoryService.Client.class, CATEGORY_URL);
				List<TMallCategory> list = client.get_all_category((String)params[0]);
				callback.success(list);
				break;
			}
			case METHOD_GET_PRODUCT_BY_CATEGORY:{
				TMallProductService.Client client = (TMallProductService.Client)getThriftClient(TMallProductService.Client.class, PRO_URL);
				// Four arguments: String, Long, Integer, Integer; the Long rule from
				// METHOD_GET_PRODUCT applies to the second one.
				List<TMallProduct> pros = client.get_product_by_category((String)params[0],(Long)params[1],(Integer)params[2] ,(Integer)params[3] );
				callback.success(pros);
				break;
				
			}
			case METHOD_GET_CATEGORY_TOP:{
				TMallCategoryService.Client client = (TMallCategoryService.Client)getThriftClient(TMallCategoryService.Client.class, CATEGORY_URL);
				List<TMallCategory> list = client.get_all_top_category((String)params[0]);
				callback.success(list);
				break;
			}
			case METHOD_GET_ORGFILEGROUP:{
				TOrgFileGroupService.Client client = (TOrgFileGroupService.Client)getThriftClient(TOrgFileGroupService.Client.class, ORGFILEGROUP_URL);
				// Takes only a String and returns every org file group the service gives for it.
				List<TOrgFileGroup> orgFileGroups = client.getOrgFileGroupByUser((String)params[0]);
				callback.success(orgFileGroups);
				break;
			}
			case METHOD_GET_ORGFILEGROUP_BYID:{
				TOrgFileGroupService.Client client = (TOrgFileGroupService.Client)getThriftClient(TOrgFileGroupService.Client.class, ORGFILEGROUP_URL);
				TOrgFileGroup orgFileGroup = client.getOrgFileGroupById((String)params[0], (Integer)params[1]);
				callback.success(orgFileGroup);
				break;
			}
			case METHOD_GET_ORGFILE:{
				TOrgFileGroupService.Client client = (TOrgFileGroupService.Client)getThriftClient(TOrgFileGroupService.Client.class, ORGFILEGROUP_URL);
				// Here the Integer comes first and the String second, the reverse of the by-id
				// calls around it.
				List<TOrgFile> orgFiles = client.getOrgFilesByOrgFileGroupId((Integer)params[0],(String)params[1]);
				callback.success(orgFiles);
				break;
			}
			case METHOD_GET_VIDEOFILEGROUP_BYID:{
				TOrgFileGroupService.Client client = (TOrgFileGroupService.Client)getThriftClient(TOrgFileGroupService.Client.class, ORGFILEGROUP_URL);
				TVideoFileGroup videoFileGroup = client.getVideoFileGroupById((String)params[0], (Integer)params[1]);
				callback.success(videoFileGroup);
				break;
			}
			
			case METHOD_GET_VIDEOFILE_BY_GROUP:{
				TOrgFileGroupService.Client client = (TOrgFileGroupService.Client)getThriftClient(TOrgFileGroupService.Client.class, ORGFILEGROUP_URL);
				List<TVideoFile> videoFiles = client.getVideoFilesByGroupId((String)params[0], (Integer)params[1]);
				callback.success(videoFiles);
				break;
			}
			case METHOD_GET_GROUP:{
				TGroupServiceM.Client client=(TGroupServiceM.Client) getThriftClient(TGroupServiceM.Client.class,GROUP_URL);
				// The reply list is passed to success as received.
				List<TGroup> result=client.getGroupByStudent((Integer)params[0],(String)params[1]);
				callback.success(result);
				break;
			}
			case METHOD_GET_GROUP_T:{
				TGroupServiceM.Client client=(TGroupServiceM.Client) getThriftClient(TGroupServiceM.Client.class,GROUP_URL);
				List<TGroup> result=client.getGroupByTeacher((Integer)params[0],(String)params[1]);
				callback.success(result);
				break;
			}
			case  METHOD_GET_GROUP_STUDENT:{
				TGroupServiceM.Client client=(TGroupServiceM.Client) getThriftClient(TGroupServiceM.Client.class,GROUP_URL);
				List<TStudent> result=client.getStudentByGroup((Integer)params[0],(String)params[1]);
				callback.success(result);
				break;
			}
			case  METHOD_UPLOAD_FILE:{
				TFileService.Client client = (TFileService.Client)getThriftClient(TFileService.Client.class, FILE_URL);
				// The third element must be a ByteBuffer; the String the service returns is what
				// success receives.
				String fileName=client.uploadFileToDir((String)params[0],(String)params[1],(ByteBuffer)params[2],(String)params[3]);
				callback.success(fileName);
				break;
				
			}
			case  METHOD_GET_MSG:{
				TMessageService.Client client=(TMessageService.Client) getThriftClient(TMessageService.Client.class,MSG_URL);
				// Same remote method as METHOD_GET_RECEIVE_MESSAGE, but this case requires an
				// Integer first argument where that one requires a Long.
				List<TMessage> msgList=client.getInBoxMessageIncByMaxId((Integer)params[0],(Integer)params[1],(String)params[2]);
				callback.success(msgList);
				break;
				
			}
			case METHOD_DEL_MSG:{
				TMessageService.Client client=(TMessageService.Client) getThriftClient(TMessageService.Client.class,MSG_URL);
				// The message id must be a boxed Long.
				boolean result=client.delInBoxMessage((Long)params[0],(String)params[1]);
				callback.success(result);
				break;
				
			}
			case METHOD_GET_ASSIGNMENT_GROUP:{
				TAssignmentFileGroupService.Client client=(TAssignmentFileGroupService.Client) getThriftClient(TAssignmentFileGroupService.Client.class,ASSIGNMENT_URL);
				// Takes one String and passes the list of assignment file groups on unchanged.
				List<TAssignmentFileGroup> groupList=client.getAssignmentFileGroupByUser((String)params[0]);
				callback.success(groupList);
				break;
				
			}
			case METHOD_GET_ASSIGNMENT_FILE_BY_GROUP:{
				TAssignmentFileGroupService.Client client=(TAssignmentFileGroupService.Client) getThriftClient(TAssignmentFileGroupService.Client.class,ASSIGNMENT_URL);
				List<TAssignmentFile> fileList=client.getAssignmentFilesByGroupId((Integer)params[0],(String)params[1]);
			    callback.success(fileList);
				break;
				
			}
			case METHOD_USER_LOGIN:{
				TUserServiceM.Client client=(TUserServiceM.Client) getThriftClient(TUserServiceM.Client.class,USER_URL);
			    // The fifth element arrives as a String and is parsed here; text such as "abc"
			    // throws NumberFormatException before the remote call is made.
			    TUserTypeReturn result=client.strictLogin((String)params[0],(String)params[1],(TUserType)params[2],(TLoginInfo)params[3],Integer.parseInt((String)params[4]));
				callback.success(result);
				break;
				
			}
			case  METHOD_UPDATE_USER_INFO:{
				TUserServiceM.Client client=(TUserServiceM.Client) getThriftClient(TUserServiceM.Client.class,USER_URL);
				// Students and teachers are updated through separate remote methods, each
				// returning the updated record.
				TStudent tstudent=client.student_doUpdate((TStudent)params[0],(String)params[1]);
				callback.success(tstudent);
				break;
				
			}
			case   METHOD_UPDATE_USER_INFO_T:{
				TUserServiceM.Client client=(TUserServiceM.Client) getThriftClient(TUserServiceM.Client.class,USER_URL);
				TTeacher tteacher=client.teacher_doUpdate((TTeacher)params[0],(String)params[1]);
				callback.success(tteacher);
				break;
				
			}
			case  METHOD_RESET_PWD:{
				TUserServiceM.Client client=(TUserServiceM.Client) getThriftClient(TUserServiceM.Client.class,USER_URL);
				// The user type comes first here, followed by three Strings.
				boolean result=client.reset_password((TUserType)params[0],(String)params[1],(String)params[2],(String)params[3]);
				callback.success(result);
				break;
				
			}
			case  METHOD_UPDATE_PWD:{
				TUserServiceM.Client client=(TUserServiceM.Client) getThriftClient(TUserServiceM.Client.class,USER_URL);
				// Student and teacher password changes share this argument shape: Integer, String,
				// String.
				boolean result=client.student_updatepassword((Integer)params[0],(String)params[1],(String)params[2]);
				callback.success(result);
				break;
				
			}
			case  METHOD_UPDATE_PWD_T:{
				TUserServiceM.Client client=(TUserServiceM.Client) getThriftClient(TUserServiceM.Client.class,USER_URL);
				boolean result=client.teacher_updatepassword((Integer)params[0],(String)params[1],(String)params[2]);
				callback.success(result);
				break;
				
			}
			case  METHOD_BIND_DEVICE:{
				TUserServiceM.Client client=(TUserServiceM.Client) getThriftClient(TUserServiceM.Client.class,USER_URL);
				boolean result=client.bind_device((String)params[0],(String)params[1]);
				callback.success(result);
				break;
				
			}
			case   METHOD_USER_UPDATENUM:{
				TUserServiceM.Client client=(TUserServiceM.Client) getThriftClient(TUserServiceM.Client.class,USER_URL);
				// Needs a TUserType, Integer, TMaxIds and String; the TUpdateNums reply goes to
				// success.
				TUpdateNums result=client.getUpdateNums((TUserType)params[0],(Integer)params[1],(TMaxIds)params[2],(String)params[3]);
				callback.success(result);
				break;
				
			}
			case METHOD_SEND_MESSAGE: {
				TMessageService.Client client=(TMessageService.Client) getThriftClient(TMessageService.Client.class,MSG_URL);
				// The second element is cast to List<Integer> without checking its elements, so a
				// list of other types fails only later, in serialization or wherever an element is
				// read as an Integer.
				boolean result=client.sendMessage((TMessageToType)params[0], (List<Integer>)params[1],(TMessage) params[2],(String) params[3]);
				callback.success(result);
				break;
			}
			case METHOD_GET_XFILEGROUP: {
				XFileGroupServiceM.Client client=(XFileGroupServiceM.Client) getThriftClient(XFileGroupServiceM.Client.class,XFILEGROUP_URL);
				// Arguments are String, String, Integer, Integer; the reply is a single
				// XFileGroupTotalAndList object rather than a list.
				XFileGroupTotalAndList result=client.getXFileGroupByStudent((String)params[0], (String)params[1], (Integer)params[2], (Integer)params[3]);				
				callback.success(result);
				break;
			}
			
			case METHOD_GET_XFILE_BY_GROUP: {
				XFileGroupServiceM.Client client=(XFileGroupServiceM.Client) getThriftClient(XFileGroupServiceM.Client.class,XFILEGROUP_URL);
				// Both arguments are Strings here, unlike the Integer group ids used by the other
				// file services.
				List<XFile> result=client.getXFileByGroup((String)params[0], (String)params[1]);				
				callback.success(result);
				break;
			}
			case METHOD_GET_XFILEGROUP_BY_ID: {
				XFileGroupServiceM.Client client=(XFileGroupServiceM.Client) getThriftClient(XFileGroupServiceM.Client.class,XFILEGROUP_URL);
				XFileGroup result=client.getXFileGroupById((String)params[0], (String)params[1]);				
				callback.success(result);
				break;
			}
			case METHOD_GET_SEND_MESSAGE: {
				TMessageService.Client client=(TMessageService.Client) getThriftClient(TMessageService.Client.class,MSG_URL);
				// A primitive cast on an Object element is a cast to the boxed type followed by
				// unboxing, so params[0] must be a Long and params[1] an Integer, and a null
				// element throws NullPointerException.
				List<TMessage> result=client.getOutBoxMessageIncByMaxId((long)params[0], (int)params[1], (String)params[2]);
				callback.success(result);
				break;
				
			}
			case METHOD_GET_RECEIVE_MESSAGE: {
				TMessageService.Client client=(TMessageService.Client) getThriftClient(TMessageService.Client.class,MSG_URL);
				// Same primitive-cast rules as METHOD_GET_SEND_MESSAGE, but reading the inbox.
				List<TMessage> result=client.getInBoxMessageIncByMaxId((long)params[0], (int)params[1], (String)params[2]);
				callback.success(result);
				break;
			}
			case  METHOD_GET_LIVECLASS:{
				TLiveClassServiceM.Client client=(TLiveClassServiceM.Client) getThriftClient(TLiveClassServiceM.Client.class,LIVECLASS_URL);
				// Student id Integer first, then the String.
				List<TLiveClass> liveClassList=client.getLiveClassByStudent((Integer)params[0],(String)params[1]);
				callback.success(liveClassList);
				break;
				
			}
			// No break follows this case; being the last in the switch, control leaves anyway, but
			// any case placed after it would also run for this code.
			case METHOD_GET_ORGSETTING:{
				orgSettingService.Client client = (orgSettingService.Client) getThriftClient(orgSettingService.Client.class, TEACHING_URL);
				String result = client.getOrgSettingJ((String)params[0],(Integer)params[1]);
				callback.success(result);
			}
		}
		
	}
	/**
	 * Forwards the exception to the callback; with no callback it is dropped.
	 */
	public void error(Exception e) {
		if(callback!=null){
			callback.error(e);
		}
	}
	/**
	 * Fills a new single-use instance; the params array is stored as given, so changing its
	 * elements before run changes the request sent.
	 */
	public static Executor createExecutor( int method,Object[] params,ExecutorCallback callback ) {
		DynamicClient command = new DynamicClient();
		command.method = method;
		command.params = params;
		command.callback = callback;
		return command;
	}
	@Override
	public boolean preHandler(Exception e) {
		if(callback!=null){
			return callback.preHandler(e);
		}else{
			return false;
		}
	}
}
