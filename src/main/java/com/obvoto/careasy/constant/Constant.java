/*
 * Holds the app-wide constants: shared literals, request and message codes, broadcast actions,
 * intent keys, status codes that arrive as strings, region IDs, tables that pair icons with labels
 * or screen classes, and server endpoint URLs. The endpoint URLs from LOGINURL down are each
 * IPCONFIG plus a path. IPCONFIG, IpAddress and XMLURL are copied from Ipconfig, so the server is
 * chosen there, not here. Almost everything is fixed once the class is initialized. The non-final
 * statics (the three *_SHOW ints, authinfo, isForeground and the two Class arrays) can be
 * reassigned by any caller and act as shared process-wide state. Several arrays are parallel and
 * must be edited together at the same index.
 */
package com.obvoto.careasy.constant;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.applycar.ApplyCarToCompanyActivity;
import com.obvoto.careasy.activity.changeorder.ApplyCarProvinceInnerActivity;
import com.obvoto.careasy.activity.changeorder.ApplyCarToCityBbCompanyActivity;
import com.obvoto.careasy.activity.changeorder.ApplyCarToCityChuzhouCompanyActivity;
import com.obvoto.careasy.activity.changeorder.ApplyCarToCityCompanyActivity;
import com.obvoto.careasy.activity.changeorder.ApplyCarToCityMaanshanCompanyActivity;
import com.obvoto.careasy.activity.changeorder.ApplyCarToCityOtherCompanyActivity;
import com.obvoto.careasy.activity.changeorder.ApplyCarToCityTonglingCompanyActivity;
import com.obvoto.careasy.activity.changeorder.ApplyCarToCityWuhuCompanyActivity;
import com.obvoto.careasy.activity.changeorder.ApplyCarToHuangshanZhifaActivity;
import com.obvoto.careasy.activity.changeorder.ApplyCarToMaanshanQuActivity;
import com.obvoto.careasy.activity.changeorder.ApplyCarToWuhuBaoliuActivity;
import com.obvoto.careasy.activity.changeorder.ApplyCarToXuanchengZhifaActivity;
import com.obvoto.careasy.activity.changeorder.ApplyProviceInnerUpdateActivity;
import com.obvoto.careasy.cache.FileUtils;
import com.obvoto.careasy.fragment.applycarfragment.AppCarRentCompanyFragment;
import com.obvoto.careasy.fragment.applycarfragment.ApplyCarHuangshanZhifaFragment;
import com.obvoto.careasy.fragment.applycarfragment.ApplyCarManshanQuFragment;
import com.obvoto.careasy.fragment.applycarfragment.ApplyCarProvinceFragment;
import com.obvoto.careasy.fragment.applycarfragment.ApplyCarWhBaoliuFragment;
import com.obvoto.careasy.fragment.applycarfragment.ApplyCarXuanZhiFaFragment;
import com.obvoto.careasy.fragment.applycarfragment.ApplyCityBbCarFragment;
import com.obvoto.careasy.fragment.applycarfragment.ApplyCityCarFragment;
import com.obvoto.careasy.fragment.applycarfragment.ApplyCityChuzhouCarFragment;
import com.obvoto.careasy.fragment.applycarfragment.ApplyCityHsServiceCarFragment;
import com.obvoto.careasy.fragment.applycarfragment.ApplyCityMaAnShanCityCarFragment;
import com.obvoto.careasy.fragment.applycarfragment.ApplyCityOtherCityCarFragment;
import com.obvoto.careasy.fragment.applycarfragment.ApplyCityTonglingCarFragment;
import com.obvoto.careasy.fragment.applycarfragment.ApplyCityWuhuCarFragment;
import com.obvoto.careasy.fragment.applycarfragment.ApplyProvinceNewFragment;

import java.io.File;

/**
 * Only static members are declared. Reading any field that is not a compile-time constant
 * initializes the class, which calls FileUtils.getSDPath() and Ipconfig.local(...) and builds
 * every array below.
 */
public class Constant {

    /**
     * Icons for the six car-service entries, parallel to CAR_NAME_SEARVICE: index i here goes with
     * label i there, e.g. index 2 pairs trouble_upload with 故障上传. An insert or removal has to be
     * made in both arrays at the same position.
     */
    public static final int[] CAR_IMG_SEARVICE = {R.drawable.car_illege_alert_button_select, R.drawable.yueyuehui_button_select,
            R.drawable.trouble_upload, R.drawable.call_insure_button_select, R.drawable.wanjiacun_button_select, R.drawable.oil_status_button_select};
    /**
     * The final modifier only fixes the array reference; any caller can still overwrite an
     * element, and every other reader then sees the change.
     */
    public static final String[] CAR_NAME_SEARVICE = {"违章查询", "一键导航", "故障上传", "一键保险", "一键快修", "一键加油"};
    /**
     * The three *_SHOW codes are 1, 2 and 3, but they are not final. Code anywhere can reassign
     * them at run time, and every later reader gets the new value.
     */
    public static int POPUPWINDOW_SHOW = 1;
    public static int LOCATION_SHOW = 2;
    public static int SERVICE_SHOW = 3;


    /**
     * A bare folder name, not a path. Note that CAREASY_CACH_PATH below is built from the
     * different name "careasy".
     */
    public static final String APP_FOLDER_NAME = "careasydriver";
    /**
     * A bare file name; whoever uses it must join it with a directory.
     */
    public static final String PHOTO_FILE_NAME = "head_photo.jpg";//头像名称
    /**
     * Camera, gallery and crop take 1, 2 and 3. These values collide with other groups here
     * (PHOTO_REQUEST_CAMERA, REQUEST_CODE_TWO and GET_UNDATAINFO_ERROR are all 1), so one result
     * handler must not mix codes from two groups.
     */
    public static final int PHOTO_REQUEST_CAMERA = 1;//来自相机
    public static final int PHOTO_REQUEST_GALLERY = 2;//来自相册
    public static final int PHOTO_REQUEST_CUT = 3;//剪切

    /**
     * Starts as null and is not final, so every reader must cope with null until some code assigns
     * it. The one value is shared by the whole process.
     */
    public static String authinfo = null;

    public static final String APPNAME = "CarEasyApp.apk";

    /**
     * Equals the package prefix used by this class and all its imports.
     */
    public static final String PACKAGE_NAME = "com.obvoto.careasy";
    //设置时间段
    public static final int UPDATE_TIME = 8000;
    /**
     * 10 * 1000 evaluates to 10000. UPDATE_TIME just above is 8000; neither int carries a unit in
     * this class.
     */
    public static final int TIME_OUT = 10 * 1000;
    /**
     * Lower-case charset name; standard Java charset lookup ignores case.
     */
    public static final String CHARSET = "utf-8";
    /**
     * Update-check outcome codes 0 to 3, distinct within their group so that one switch can tell
     * them apart.
     */
    public static final int UPDATA_CLIENT = 0;
    public static final int GET_UNDATAINFO_ERROR = 1;
    public static final int DOWN_ERROR = 2;
    public static final int NEW_VERSION = 3;

    /**
     * REQUEST_CODE_ONE is 0 and REQUEST_CODE_TWO is 1, so the names do not match the values.
     */
    public static final int REQUEST_CODE_ONE = 0;
    public static final int REQUEST_CODE_TWO = 1;

    /**
     * Copied from Ipconfig when this class initializes. Each endpoint URL below appends a path to
     * it; for example, LOGINURL is IPCONFIG + "/login/doMobileLogin".
     */
    public static final String IPCONFIG = Ipconfig.IPCONFIG;
    public static final String IpAddress = Ipconfig.IpAddress;
    public static final String XMLURL = Ipconfig.XMLURL;

    /**
     * Built once from getSDPath(), a separator, "careasy" and a trailing separator, so a file name
     * can be appended directly. If getSDPath() returned "/sdcard", this would be
     * "/sdcard/careasy/". Being static final, it does not follow later changes in storage.
     */
    public static final String CAREASY_CACH_PATH =
            FileUtils.getSDPath() + File.separator + "careasy" + File.separator;

    /**
     * Sender and receiver must use exactly the same action string. These three share one prefix,
     * while DATE_SELECT_ACTION further down uses a different one.
     */
    public static final String LOGIN_ACTION = "com.obvoto.careasy.LOGIN_SUCCESS_ACTION"; // 登录成功后发送的广播
    //个人信息更新广播
    public static final String UPDATEHEAD_ACTION = "com.obvoto.careasy.UPDATEHEAD_SUCCESS_ACTION";
    //推送消息广播
    public static final String MESSAGE_RECEIVED_ACTION = "com.obvoto.careasy.MESSAGE_RECEIVED_ACTION"; // 广播
    /**
     * Extra keys for pushed messages. KEY_MESSAGE_TYPE maps to "msgType", not to its field name,
     * so search for the string value when tracing readers.
     */
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    public static final String KEY_MESSAGE_TYPE = "msgType";
    //设置别名
    public static final int MSG_SET_ALIAS = 1001;
    //设置标签
    public static final int MSG_SET_TAGS = 1002;
    /**
     * A mutable process-wide flag that starts false. Nothing in this class sets it, so its value
     * depends entirely on other code writing it.
     */
    public static boolean isForeground = false;

    public static final String SEND_LATITUDE_LONGITUUDE_ACTION = "com.obvoto.careasy.action"; // 发送经纬度的广播
    /**
     * SEND_DIAOBO_ACTION and SEND_UPDATE_DIAOBO_ACTION differ only in one path segment, which lets
     * a receiver tell a new transfer from an updated one by action alone.
     */
    public static final String SEND_DIAOBO_ACTION = "com.obvoto.diaobo.action"; // 发送调拨消息
    public static final String SEND_UPDATE_DIAOBO_ACTION = "com.obvoto.updatediaobo.action"; // 发送调拨消息
    public static final String TASK_START_ACTION = "com.obvoto.careasy.taskstart.action"; // 任务开始
    public static final String TASK_END_ACTION = "com.obvoto.careasy.taskend.action"; // 任务结束
    public static final String START_DIAODU_ACTION = "com.obvoto.careasy.paisuccess.action"; // 派车完成
    public static final String DATE_SELECT_ACTION = "com.zkml.careasydriverapp.dateselectaction"; // 日期选择
    /**
     * Both the putting and the reading side should use these constants, because a typo in a
     * literal key silently gives a missing extra.
     */
    public static final String INTENT_CAR_SELECT = "carSelect"; // 选车车型传递的key
    public static final String INTENT_ORG_ID = "orgId"; // 公司id

    /**
     * Selection types are ints 0 and 1, unlike the string-coded statuses further down.
     */
    public static final int TYPE_CAR_SELECT_SELF = 0; // 本公司车
    public static final int TYPE_CAR_SELECT = 1; // 租赁车

    /**
     * This is a full URL on its own host and is not built from IPCONFIG; Ipconfig.local points it at
     * the configured server.
     */
    public static final String ABOUT_US_URL_STRING = Ipconfig.local("http://203.0.113.10:88/html/copyright.html"); // 关于我们网址


    /**
     * The law-enforcement flag reuses the values 0 and 1 of TYPE_CAR_SELECT_SELF and
     * TYPE_CAR_SELECT, so which kind of value is meant must be known from context.
     */
    public static final int TYPE_CAR_NOT_EXECUTE_LAW = 0; // 非执法车辆
    public static final int TYPE_CAR_EXECUTE_LAW = 1; // 执法车辆

    public static final String ROUTE_PLAN_NODE = "routePlanNode";
    /**
     * 搜索半径
     */
    public static final int SEARCH_RADIUS = 10000;

    /**
     * Driver states are the strings "0", "1" and "2", not ints, and must be compared with equals.
     * "0" is also DIAOBO_STATUS_NOTCONFIRM and WEIPIFU_URL, so the value alone does not say which
     * field it came from.
     */
    public static final String DRIVER_FREE = "0";
    public static final String DRIVER_WORK = "1";
    public static final String DRIVER_WAIT = "2";

    /**
     * Operation types run 0 to 5 with no gaps; a new type needs a value not already taken, such as
     * 6.
     */
    public static final int OPERATION_TYPE_LOAD = 0;

    public static final int OPERATION_TYPE_LOAD_MORE = 1;

    public static final int OPERATION_TYPE_REFRESH = 2;

    public static final int OPERATION_TYPE_DELMESSAGE = 3;

    public static final int OPERATION_TYPE_VADILATEPWD = 4;

    public static final int OPERATION_TYPE_MODIFYPWD = 5;

    /**
     * Order progress codes are lower-case words compared as strings. equals is case-sensitive, so
     * "Success" would not match HAS_COMPLETE_CAR.
     */
    public static final String HAS_COMPLETE_CAR = "success";

    public static final String WAIT_CHECK_CAR = "waitconfirm";

    public static final String WAIT_SEND_CAR = "waitpaiche";

    public static final String WAIT_JIAOCHE_CAR = "waitjiaoche";

    /**
     * These codes are digit strings ("5", "4", "8"), so they are compared with equals, not by
     * numeric value.
     */
    public static final String HAISUBMIT = "5";

    public static final String HASJIAOCHE = "4";

    public static final String JIAOCHE_WEISHENHE = "8";

    /**
     * Car states are the words "use", "free", "repair" and "standby". Field names and words differ
     * (PUBLIC_CAR_WAIT is "standby"), so match on the string.
     */
    public static final String PUBLIC_CAR_OUT_STATE = "use"; // 外出状态

    public static final String PUBLIC_CAR_FREE = "free"; // 备勤状态

    public static final String PUBLIC_CAR_REPAIR = "repair"; // 维修状态

    public static final String PUBLIC_CAR_WAIT = "standby"; // 待命状态

    /**
     * Holds "1", the same string as DIAOBO_STATUS_HASCONFIRM and DRIVER_WORK.
     */
    public static final String NOAUDITID = "1"; // 无auditorId时传递给调度员的标识

    /**
     * Transfer statuses are the strings "0", "1" and "2", compared with equals like the driver
     * states above.
     */
    public static final String DIAOBO_STATUS_NOTCONFIRM = "0"; // 未调拨

    public static final String DIAOBO_STATUS_HASCONFIRM = "1"; // 已调拨

    public static final String DIAOBO_STATUS_rEFUSE = "2"; // 拒绝调拨

    /**
     * Region IDs are digit strings, and every ID below starts with these seven digits. The
     * thirteen-digit ones add three digits to a ten-digit prefix; for example, ANHUI_JIXI_AREAID
     * is XUANCHENG_ID followed by "105". Keep them as strings, because parsing them as numbers
     * would drop the leading zero.
     */
    public static final String SHENGZHI_ID = "0100102";            //省直

    public static final String HUAINAN_AREAID = "0100102103";          //淮南

    public static final String SUZHOU_ID = "0100102105";              //宿州

    public static final String XUANCHENG_ID = "0100102106";            //宣城

    public static final String CHHUZHOU_ID = "0100102114";            //滁州

    public static final String ANHUI_JIXI_AREAID = "0100102106105";    //绩溪

    public static final String QINGYANG_ID = "0100102109103";        //青阳

    public static final String FUYANG_ID = "0100102115";            //阜阳

    public static final String LUAN_ID = "0100102116";                //六安

    /**
     * Despite the suffix, this is the string "0", not a path.
     */
    public static final String WEIPIFU_URL = "0"; // 未批复路径

    public static final String HEFEI_ID = "0100102100";				//合肥

    /**
     * The three Anqing IDs share the prefix "0100102112" and differ only in their last three
     * digits (100, 109, 104).
     */
    public static final String AQYiNGJIANGQU_ID = "0100102112100";	//安庆迎江区

    public static final String ANQING_WANGJIANG_AREAID = "0100102112109";	//安庆望江县

    public static final String AQHUAINING_ID = "0100102112104";	//安庆怀宁

    /**
     * Fifteen fragment classes. The array is public and not final, so any code can replace the
     * whole array or a single element.
     */
    public static Class<?>[] APPLYCAR_MODEULE = new Class[]{
            ApplyCarProvinceFragment.class,
            ApplyCityCarFragment.class,
            ApplyCityBbCarFragment.class,
            ApplyCityHsServiceCarFragment.class,
            ApplyCityWuhuCarFragment.class,
            ApplyCityTonglingCarFragment.class,
            ApplyCityChuzhouCarFragment.class,
            ApplyCityMaAnShanCityCarFragment.class,
            ApplyCarManshanQuFragment.class,
            ApplyCityOtherCityCarFragment.class,
            AppCarRentCompanyFragment.class,
            ApplyCarWhBaoliuFragment.class,
            ApplyCarHuangshanZhifaFragment.class,
            ApplyCarXuanZhiFaFragment.class,
            ApplyProvinceNewFragment.class

    };

    /**
     * Same length (15) as APPLYCAR_MODEULE, so one index can select from both. For example, index
     * 4 gives ApplyCityWuhuCarFragment there and ApplyCarToCityWuhuCompanyActivity here. Slot 3,
     * opposite ApplyCityHsServiceCarFragment, holds Class.class.
     */
    public static Class<?>[] UPDATE_APPLYCAR_MODEULE = new Class[]{
            ApplyProviceInnerUpdateActivity.class,
            ApplyCarToCityCompanyActivity.class,
            ApplyCarToCityBbCompanyActivity.class,
            Class.class,
            ApplyCarToCityWuhuCompanyActivity.class,
            ApplyCarToCityTonglingCompanyActivity.class,
            ApplyCarToCityChuzhouCompanyActivity.class,
            ApplyCarToCityMaanshanCompanyActivity.class,
            ApplyCarToMaanshanQuActivity.class,
            ApplyCarToCityOtherCompanyActivity.class,
            ApplyCarToCompanyActivity.class,
            ApplyCarToWuhuBaoliuActivity.class,
            ApplyCarToHuangshanZhifaActivity.class,
            ApplyCarToXuanchengZhifaActivity.class,
            ApplyCarProvinceInnerActivity.class
    };

    /**
     * Nine icons for the city dispatcher grid, parallel to GONGBUS_NAME_CITY_DIAODUYUAN. The last
     * four car_easy_tianchong_icon entries line up with the four single-space labels, so both
     * arrays are nine long.
     */
    public static final int[] GONGBUS_IMG_CITY_DIAODUYUAN = {R.drawable.diaodu_paicar_button_select,
            R.drawable.jiaoche_shenhe_button_select, R.drawable.driver_status_button_select,
            R.drawable.caruser_button_select, R.drawable.carrecord_button_select,
            R.mipmap.car_easy_tianchong_icon, R.mipmap.car_easy_tianchong_icon, R.mipmap.car_easy_tianchong_icon, R.mipmap.car_easy_tianchong_icon};

    /**
     * 订单状态 here has no trailing space, while the LEADIAODUYUAN and DIAODUYUAN arrays spell it with
     * one.
     */
    public static final String[] GONGBUS_NAME_CITY_DIAODUYUAN = {"调度派车",
            "交车审核", "司机状态", "车辆状态",
            "订单状态", " ", " ", " ", " "};

    /**
     * Eight distinct buttons and one car_easy_tianchong_icon, which pairs with the " " label at
     * index 8 of GONGBUS_NAME_LEADIAODUYUAN.
     */
    public static final int[] GONGBUS_IMG_LEADIAODUYUAN = {R.drawable.diaodu_paicar_button_select,
            R.drawable.jiaoche_shenhe_button_select, R.drawable.driver_status_button_select,
            R.drawable.caruser_button_select, R.drawable.carrecord_button_select,
            R.drawable.servicelocation_button_select, R.drawable.diaobo_button_select,
            R.drawable.user_car_check, R.mipmap.car_easy_tianchong_icon};

    /**
     * Nine labels, aligned by index with the icons above; for example, index 6 pairs
     * diaobo_button_select with 调拨管理.
     */
    public static final String[] GONGBUS_NAME_LEADIAODUYUAN = {"调度派车",
            "交车审核", "司机状态", "车辆状态",
            "订单状态 ", "服务网点", "调拨管理", "用车登记", " "};

    /**
     * Six buttons, then three car_easy_tianchong_icon entries. Index 5 pairs
     * yingji_paicar_button_select with 应急派车 in GONGBUS_NAME_DIAODUYUAN.
     */
    public static final int[] GONGBUS_IMG_DIAODUYUAN = {R.drawable.diaodu_paicar_button_select,
            R.drawable.jiaoche_shenhe_button_select, R.drawable.driver_status_button_select,
            R.drawable.caruser_button_select, R.drawable.carrecord_button_select,
            R.drawable.yingji_paicar_button_select, R.mipmap.car_easy_tianchong_icon,
            R.mipmap.car_easy_tianchong_icon, R.mipmap.car_easy_tianchong_icon};

    public static final String[] GONGBUS_NAME_DIAODUYUAN = {"调度派车",
            "交车审核", "司机状态", "车辆状态",
            "订单状态 ", "应急派车", " ", " ", " "};

    /**
     * Eight message-type labels in a fixed order, so a valid index runs from 0 to 7.
     */
    public static final String[] MSG_LIST = {"用车申请", "申请通过", "调度派车", "派车成功",
            "派车取消", "交车申请", "交车成功", "派车失败"};

    /**
     * Every path below starts with "/", so IPCONFIG should not end with one, or all these URLs get
     * a doubled slash.
     */
    public static final String LOGINURL = IPCONFIG
            + "/login/doMobileLogin";									//登陆网址
    /**
     * /image/doUploadImg; UPLOAD_IMAGE_CHECK_URL further down is a separate endpoint,
     * doUploadImg_ycdj.
     */
    public static final String UPLOAD_MY_IMAGE_URL = IPCONFIG
            + "/image/doUploadImg";// 图片上传

    public static final String SEND_MSG_CODE_URL = IPCONFIG
            + "/login/doSendMessage";//获取短信验证码

    public static final String REGISTER_URL = IPCONFIG
            + "/login/doMobileRegister";//注册
    public static final String GET_DEPT_BY_ID = IPCONFIG
            + "/login/deptFromOrgan";//根据公司ID获取公司下所有部门

    public static final String ADD_TO_COMPANY_URL = IPCONFIG
            + "/login/joinOrgan";//添加至公司

    public static final String FORGET_PASSWORD_URL = IPCONFIG
            + "/login/forgetPassword";//忘记密码提交重置

    //用户反馈信息请求接口
    public static final String USERFEEDBACKURL = IPCONFIG + "/mobileFeedback/doAdd";
    //获取用户密码请求接口
    public static final String GETPASSURL = IPCONFIG + "/mobileModifypass/getUserpass";
    public static final String MODIFYPASSURL = IPCONFIG + "/mobileModifypass/doAdd";
    //获取消息列表
    public static final String MESSAGELISTURL = IPCONFIG + "/mobileMessageinfor/getToUserMessageList";
    //删除消息列表
    public static final String DELETEMESSAGEURL = IPCONFIG + "/mobileMessageinfor/deleteMessage";
    //司机积分记录
    public static final String DRIVER_JIFEN_URL = IPCONFIG + "/mobileJifen/reqJifenLog";

    /**
     * Identical paths still live in separate constants. PAICHE_CAR_URL and
     * SEARCH_WEIPAICHE_CAR_URL both end in /mobileApply/waitcheckApplylist, and DELETEAPPLYURL and
     * CANCELAPPLYURL both end in /mobileApply/cancle, so editing one of a pair leaves the other
     * unchanged.
     */
    public static final String GET_LEA_COMPANY_CARINFO_URL = IPCONFIG
            + "/mobileApply/cartypeByorgan";
    //得到我的签批
    public static final String CHECK_AND_QIANPI_URL = IPCONFIG
            + "/mobileApply/obtainCheckUser";
    public static final String GET_QIANPI_URL = IPCONFIG
            + "/mobileApply/obtainQPLD";
    //判断是否有租赁或专车
    public static final String HAS_ZHUANCHE_URL = IPCONFIG
            + "/mobileApply/reqSCarByOrgan";
    //获取用户部门树
    public static final String GET_USER_DEPT_LIST_URL = IPCONFIG
            + "/mobileApply/obtainUserdept";
    //获取常用地址
    public static final String COMMON_LOCATION_URL = IPCONFIG
            + "/mobileApply/obtainAddress";
    //调拨接口,获取用户信息
    public static final String GET_USERINFOR_URL = IPCONFIG
            + "/mobileApply/obtainUserdeptyg";
    //获取调度当前任务
    public static final String CURRENT_TASK_FORDIAODU_URL = IPCONFIG
            + "/mobileDriverStatus/searchDriverTaskForDiaodu";
    //获取公司司机
    public static final String GET_DRIVER_STATUS_URL_COMPANY = IPCONFIG
            + "/mobileApply/reqAddDriverCpy";
    /**
     * GET_DRIVER_STATUS_URL_COMPANY above ends in reqAddDriverCpy and this one in reqAddDriver, so
     * they are separate endpoints despite the shared prefix.
     */
    public static final String GET_DRIVER_STATUS_URL = IPCONFIG
            + "/mobileApply/reqAddDriver";
    /**
     * This is under /mobileDriverStatus, like CURRENT_TASK_FORDIAODU_URL, while the driver lists
     * just above are under /mobileApply.
     */
    public static final String CURRENT_CAR_TASK_URL = IPCONFIG
            + "/mobileDriverStatus/searchCarTask";
    //添加车辆
    public static final String URL_CAR_TYPE_ADD_CAR = IPCONFIG
            + "/mobileApply/reqAddCar";
    //添加租赁专车
    public static final String GET_ZULIN_ZHUANCHE_URL = IPCONFIG
            + "/mobileApply/reqAddSCar";
    //获取计费类型
    public static final String URL_CAR_TYPE_SELECT_COMPANY = IPCONFIG
            + "/mobileApply/reqAddBillingtype";
    //提交申请表单
    public static final String APPLY_BENGBU_CAR_URL = IPCONFIG
            + "/mobileApply/bb_doAddApply";

    //获取地市列表
    public static final String GET_CITYLIST_URL = IPCONFIG
            + "/MobilePosition/searchAreaInfo";
    //公车改革申请
    public static final String APPLY_IN_CAR_URL = IPCONFIG
            + "/mobileApply/doAddApply";

    //车次查询提交请求
    public static final String TEMP_BUS_GETINFOR = IPCONFIG
            + "/mobileBus/searchBusList";
    /**
     * GET_CITYLIST_URL above spells /MobilePosition with a capital M, while CAR_SEARCH_TRACE_URL
     * and GET_CAR_POINT_URL use /mobilePosition. Each is sent exactly as written, so a bulk edit
     * of prefixes must respect the case.
     */
    public static final String GET_BUS_DETAILS_URL = IPCONFIG
            + "/mobileBus/searchBusPosition";
    //根据获取服务网点
    public static final String SEARCH_SERVICE_POINT_URL = IPCONFIG + "/mobileDeploy/searchFuWuStation";
    //获取用车人
    public static final String GET_USECAR_TYPE_URL = IPCONFIG
            + "/mobileCooperation/changeCustomerType";
    //根据部门id获取用车人
    public static final String GET_USECAR_BY_ID_URL = IPCONFIG
            + "/mobileCooperation/ajaxUserByOrgan";
    //获取车牌号码
    public static final String GET_CARNOS_URL = IPCONFIG
            + "/mobileCooperation/getCarInfo";
    //获取费用类型
    public static final String GET_FEEIBY_CARNO_URL = IPCONFIG
            + "/mobileCooperation/ajaxBillingTypeByCar";
    //获取司机
    public static final String GET_DRIVER_CHECK_URL = IPCONFIG
            + "/mobileCooperation/getDriverInfo";
    //音集上传图片
    public static final String UPLOAD_IMAGE_CHECK_URL = IPCONFIG
            + "/image/doUploadImg_ycdj";
    //音集提交表单
    public static final String SUBMIT_IMAGE_CHECK_URL = IPCONFIG
            + "/mobileCooperation/doYinJi_ycdj";
    //添加用车人
    public static final String SUBMIT_INSERT_USER_URL = IPCONFIG
            + "/mobileCooperation/doAddCustomer";
    //获取职务
    public static final String GET_POST_URL = IPCONFIG
            + "/mobileApply/getZhiwu";
    //用车申请提交
    public static final String APPLY_OUT_CAR_URL = IPCONFIG
            + "/mobileApply/doAddToCpy";

    /**
     * This is under /mobileRent, like CAR_COST_DETAIL_URL and the two FEE_*COMPANY URLs.
     * LEA_COMPANY_URL, which looks up rent companies by the user's unit, is under /mobileApply
     * instead.
     */
    public static final String LEA_COMPANY_BY_CITYID_URL = IPCONFIG
            + "/mobileRent/searchCooperate";
    //修订详单
    public static final String UPDATE_SN_URL = IPCONFIG
            + "/mobileApply/toUpdateApply";
    //费用详单
    public static final String CAR_COST_DETAIL_URL = IPCONFIG
            + "/mobileRent/costDetails";
    //获取审核记录列表
    public static final String MESSAGE_LOG_URL = IPCONFIG
            + "/mobileApply/applylog";
    //删除申请单
    public static final String DELETEAPPLYURL = IPCONFIG + "/mobileApply/cancle";
    //为他人申请记录
    public static final String CAR_RECORD_FORME_URL = IPCONFIG
            + "/mobileApply/mylistforme";
    //删除记录单
    public static final String CANCELAPPLYURL = IPCONFIG + "/mobileApply/cancle";
    //位置查询
    public static final String CAR_SEARCH_LOCATION_URL = IPCONFIG
            + "/mobileApply/searchCarPosition";
    //查询轨迹
    public static final String CAR_SEARCH_TRACE_URL = IPCONFIG
            + "/mobilePosition/searchApplyCarLine";
    /**
     * This and URL_SERVICE_EVALUATION share the /mobilePJ base: obtainPJ here, doYCPJ there.
     */
    public static final String URL_GET_EVALUATION = IPCONFIG
            + "/mobilePJ/obtainPJ";
    public static final String URL_SERVICE_EVALUATION = IPCONFIG
            + "/mobilePJ/doYCPJ";
    //费用结算明细
    public static final String FEE_JIESUAN_DETAIL_URL = IPCONFIG
            + "/mobileApply/obtainMyApplyCost";
    //费用结算列表
    public static final String FEE_JIESUAN_LIST_URL = IPCONFIG
            + "/mobileApply/obtainMyApplylistFromCompany";
    //我的单位结算列表
    public static final String FEE_MYCOMPANY_URL = IPCONFIG
            + "/mobileRent/statistical_mycompany";
    //全部租赁公司列表
    public static final String FEE_ALL_COMPANY_URL = IPCONFIG
            + "/mobileRent/statistical";

    //公用车获取车辆status地址
    public static final String PUBLIC_CAR_CAR_STATUS_URL = IPCONFIG + "/mobileCarStatus/searchCarInfo";

    // 公用车司机地址
    public static final String PUBLIC_CAR_DRIVER_STATUS_URL = IPCONFIG + "/mobileDriverStatus/searchDriverInfo";

    // 定位单一车辆接口
    public static final String CAR_SINGLE_LOCATION_URL = IPCONFIG + "/mobilePosition/getSingleCarPosition";
    //服务网点查询车辆status地址
    public static final String PUBLIC_SERVICE_POINT_CAR_STATUS_URL = IPCONFIG + "/mobileCarStatus/searchFWDCarInfo";
    //服务网点查询车辆司机地址
    public static final String PUBLIC_SERVICE_POINT_DRIVER_STATUS_URL = IPCONFIG + "/MobileDriverStatus/searchFWDDriver";

    // 拒绝派车
    public static final String PAICAR_JUJUE_URL = IPCONFIG + "/mobileApply/refusePaiche";

    // 调度员确认收到派车单
    public static final String DIAODU_CONFIRM_URL = IPCONFIG + "/mobileApply/ddConfirmApply";

    // 司机确认收到派车单
    public static final String DRIVER_CONFIRM_URL = IPCONFIG + "/mobileApply/drConfirmApplyCar";

    // 查询司机当前任务
    public static final String CURRENT_TASK_URL = IPCONFIG + "/mobileDriverStatus/searchDriverTask";

    // 查询司机历史任务
    public static final String HOSTORY_TASK_URL = IPCONFIG + "/mobileDriverStatus/searchDriverHistoryTask";

    // 结束用车
    public static final String END_CAR_URL = IPCONFIG + "/mobileMyCarUse/endUseCar";

    // 开始用车
    public static final String START_CAR_URL = IPCONFIG + "/mobileMyCarUse/startUseCar";

    // 获取我的待办记录
    public static final String MESSAGE_ALERT_URL = IPCONFIG + "/mobileApply/waitApplyInfo";
    //获取调度可以使用及维修车辆
    public static final String CAR_RECORD_FORUSER_URL = IPCONFIG
            + "/mobileApply/mylistfordiaodu";

    //查询调度车记录
    public static final String SEARCH_CAR_RECORD_FORUSER_URL = IPCONFIG
            + "/mobileApply/searchlistfordiaodu";

    // 获取调度派车单
    public static final String PAICHE_CAR_URL = IPCONFIG + "/mobileApply/waitcheckApplylist";

    //撤单
    public static final String CHEDAN_URL = IPCONFIG
            + "/mobileApply/cancledanzi";
    //根据指定条件搜索已派车申请列表
    public static final String SEARCH_PAICHE_CAR_URL = IPCONFIG
            + "/mobileApply/searchSentedApplylist";
    //根据指定条件搜索待派车申请列表
    public static final String SEARCH_WEIPAICHE_CAR_URL = IPCONFIG
            + "/mobileApply/waitcheckApplylist";

    //获取服务网点
    public static final String GET_SERVICE_POINT_URL = IPCONFIG
            + "/mobileApply/fuwustation";

    //获取调度员车型
    public static final String GET_DIAODU_CARTYPE_URL = IPCONFIG
            + "/mobileApply/reqAddDiaodu";

    //根据车型和次回去价格
    public static final String PRICETYPE_BY_FEECARTYPE_URL = IPCONFIG
            + "/mobileApply/searchbilling";

    // 通过计费方式
    public static final String PRICETYPE_BY_HEZUO_URL = IPCONFIG
            + "/mobileApply/searchallbilling";

    //获取费用格式
    public static final String FEE_FORMAT_URL = IPCONFIG
            + "/mobileApply/sendcarmodel";

    //获取车辆价格
    public static final String GET_PRICE_FORMAT_URL = IPCONFIG
            + "/mobileApply/searchBillingByCartypeAndBilltype";
    //获取车辆车牌
    public static final String CARNO_BY_CARTYPE_AND_FUWUWANGDAIN_URL = IPCONFIG
            + "/mobileApply/searchCarByCartypeAndStation";

    //获取合作车辆信息
    public static final String CARNO_BY_CARTYPE_ANDHEZUO_URL = IPCONFIG
            + "/mobileApply/deploycarlist";
    //获取合作司机信息
    public static final String DRIVER_BY_CARTYPE_ANDHEZUO_URL = IPCONFIG
            + "/mobileApply/deploydriverlist";

    //根据carId获取司机信息
    public static final String GET_DRIVERINFOR_BY_CARID_URL = IPCONFIG + "/mobileApply/obtainCarDriver";
    //获取司机信息
    public static final String DRIVER_BY_CARTYPE_AND_FUWUWANGDAIN_URL = IPCONFIG
            + "/mobileApply/searchDriverByCartypeAndStation";
    //提交派车信息表单
    public static final String PARCAR_URL = IPCONFIG
            + "/mobileApply/submitPaiche";
    //获取调度员派车车辆信息
    public static final String GET_CAR_LIST_FOR__DIAODU = IPCONFIG
            + "/mobileApply/applyDetail";
    //更新派车信息
    public static final String UPDATE_PAICHHE_URL = IPCONFIG
            + "/mobileApply/updatepaiche";
    //修改费用
    public static final String UPDATE_FEE_URL = IPCONFIG
            + "/mobileApply/updateCarcost";

    //获取部门列表
    public static final String GET_DEPT_LIST_URL = IPCONFIG
            + "/mobileApply/ajaxDeptList";
    //获取用户信息
    public static final String GET_USERINFOR_BY_DEPTID_URL = IPCONFIG
            + "/mobileApply/ajaxUserByDept";

    // 	根据当前用户单位id 获取租赁公司
    public static final String LEA_COMPANY_URL = IPCONFIG
            + "/mobileApply/obtainCooperation";

    //提交外出应急派车单
    public static final String DO_TOOUT_PAICAR_URL = IPCONFIG
            + "/mobileApply/doYinji_wai";
    //提交本公司应急派车单
    public static final String YINGJI_SELF_PAICAR_URL = IPCONFIG
            + "/mobileApply/doYinji";
    //提交外部租赁应急派车单
    public static final String YINGJI_OUT_PAICAR_URL = IPCONFIG
            + "/mobileApply/doYinji_zulin";

    // 查询调度界面车辆状态
    public static final String CAR_STATUS_FORDIAODU_URL = IPCONFIG
            + "/mobileApply/jiaochecarList";
    // 保存交车
    public static final String JIAOCHE_FORDIAODU_URL = IPCONFIG
            + "/mobileApply/doSaveJiaoche";
    //交车失败
    public static final String JIAOCHE_FAILED_URL = IPCONFIG
            + "/mobileApply/jiaochefail";

    //获取车辆当前位置
    public static final String GET_CAR_POINT_URL = IPCONFIG
            + "/mobilePosition/carline";

    //获取合作公司
    public static final String GET_COOPATION_URL = IPCONFIG
            + "/mobileDeploy/cooperationRentList";

    //获取车型
    public static final String GET_CARTYPE_BY_ID_URL = IPCONFIG
            + "/mobileDeploy/cartype";

    //提交调拨
    public static final String SUBMIT_DIAOBO_URL = IPCONFIG
            + "/mobileDeploy/sendDeployApply";

    /**
     * applycancel is a different endpoint from CHEDAN_URL's cancledanzi and from the
     * /mobileApply/cancle path that DELETEAPPLYURL and CANCELAPPLYURL share, so choosing the wrong
     * constant calls a different server action.
     */
    public static final String FEIDAN_URL = IPCONFIG
            + "/mobileApply/applycancel";

    //调拨详情-发送获取列表
    public static final String SEND_DIAOBO_LIST_URL = IPCONFIG
            + "/mobileDeploy/sendStatus";
    //获取调拨信息
    public static final String RECEIVE_DIAOBO_LIST_URL = IPCONFIG
            + "/mobileDeploy/receiveStatus";
    //取消调拨
    public static final String CANCEL_DIAOBO_URL = IPCONFIG
            + "/mobileDeploy/cancelDiaobo";
    //获取调拨车辆信息
    public static final String GET_DIAOBO_CARTYPE_URL = IPCONFIG
            + "/mobileDeploy/carMessage";
    //获取调拨车辆司机
    public static final String GET_DIAOBO_DRIVER_URL = IPCONFIG
            + "/mobileDeploy/driverMessage";
    //提交调拨信息
    public static final String SUBMIT_DIAOBO_MSG_URL = IPCONFIG
            + "/mobileDeploy/submitDiaobo";

    /**
     * updateDiaobo sits beside submitDiaobo just above, with the other transfer endpoints under
     * /mobileDeploy. Separately, PUBLIC_SERVICE_POINT_DRIVER_STATUS_URL earlier uses
     * /MobileDriverStatus with a capital M, unlike the other driver-status paths.
     */
    public static final String GET_DIAOBO_UPDATE_MSG_URL = IPCONFIG
            + "/mobileDeploy/updateDiaobo";

    //查询司机状态
    public static final String GET_DRIVER_STATUS_COUNT_URL = IPCONFIG + "/mobileDriverStatus/searchDriverTaskCount";

    //批复
    public static final String PIFU_CAR_URL = IPCONFIG
            + "/mobileApply/agreeApply";

    //不批复
    public static final String PIFU_FAILE_CAR_URL = IPCONFIG
            + "/mobileApply/notagreeApply";

    //未批复列表
    public static final String WEI_PI_FU_LIST_URL = IPCONFIG
            + "/mobileApply/waitreplyApplylist";
}
