/*
 * Central table of server endpoints, each a String: most are absolute URLs built once at class
 * initialization by prefixing IPCONFIG to a path, while those marked as relative are bare paths
 * that callers join to a base at request time. Several differently named constants hold the same
 * path, and a few near-identical names hold different paths, so compare the path text rather than
 * the name. Besides addresses, the class keeps fixed UI tables whose arrays pair by index, default
 * coordinates, numeric limits, Handler message codes, and a few non-final static fields that
 * screens write and read as process-wide shared state.
 */
package com.obvoto.careasy.constant;

import com.obvoto.careasy.R;

/**
 * 接口地址与公用常量（新版页面使用）。
 * 地址写法同 Constant：IPCONFIG 在本类初始化时从 Ipconfig 读取一次，之后不再变化。
 */
public class ApiConstants {

    /**
     * Later initializers refer to IPCONFIG by its simple name, so it must stay declared above
     * them; Java rejects such forward references in static initializers at compile time.
     */
    public static final String IPCONFIG = Ipconfig.IPCONFIG;

    // 服务器根地址，后面接以 "/" 开头的相对路径
    public static final String BASE_URL = IPCONFIG;
    /**
     * SERVER_URL, BASE_URL and baseUrl hold the same string, so joining a relative path to any of
     * them gives the same URL; for example, SERVER_URL + detailUrl equals IPCONFIG +
     * "/mobileWeibao/detail".
     */
    public static final String SERVER_URL = IPCONFIG;
    public static final String baseUrl = IPCONFIG;

    // 维保服务地址，由维保菜单接口(menuUrl)返回后写入
    public static String address;
    // 加油服务器地址，由加油配置接口(oilConfigUrl)返回后写入
    public static String oilServerAddress = IPCONFIG;

    // 私务出行首页轮播图
    public static final String[] BANNER_IMAGE_URLS = {
            IPCONFIG + "/resource/app/banner1.jpg",
            IPCONFIG + "/resource/app/banner2.jpg",
            IPCONFIG + "/resource/app/banner3.jpg"};

    // 私务出行首页服务入口，名称与图标按下标一一对应，顺序与点击处理的 case 一致
    public static final int[] FIRST_SERVICE_NAMES = {R.string.private_service_jiesongji,
            R.string.private_service_jiezhan, R.string.private_service_zhuanche};// 接送机、接站、专车接待
    /**
     * Must have as many entries as FIRST_SERVICE_NAMES, three each. Index i of both arrays
     * describes one entry, so index 1 pairs the jiezhan string with the jiezhan drawable, and a
     * name added without an icon would overrun this array.
     */
    public static final int[] FIRST_SERVICE_ICONS = {R.drawable.private_service_jiesongji,
            R.drawable.private_service_jiezhan, R.drawable.private_service_zhuanche};
    /**
     * Two entries, paired by index with SECOND_SERVICE_ICONS in the same way the first row pairs
     * names and icons.
     */
    public static final int[] SECOND_SERVICE_NAMES = {R.string.private_service_mybus,
            R.string.private_service_wanbus};// 我的班车、游乐班车
    public static final int[] SECOND_SERVICE_ICONS = {R.drawable.private_service_mybus,
            R.drawable.private_service_wanbus};
    /**
     * Three entries, paired by index with THIRD_SERVICE_ICONS; reordering one array without the
     * other shows the wrong icon.
     */
    public static final int[] THIRD_SERVICE_NAMES = {R.string.private_service_flight,
            R.string.private_service_train, R.string.private_service_nearbus};// 航班查询、动车/高铁车次、附近公交
    public static final int[] THIRD_SERVICE_ICONS = {R.drawable.private_service_flight,
            R.drawable.private_service_train, R.drawable.private_service_nearbus};

    // 私务用车类型(usetype)，下标固定：0专车接待 1接站 2送站 3接机 4送机，5、6、10 为租车类（10 自驾不派司机）
    public static final String[] USE_TYPES = {"专车接待", "接站", "送站", "接机", "送机",
            "日租", "月租", "包车", "拼车", "班车", "自驾"};
    // 订单列表默认查询私务订单：0代表私务 1 代表公务
    public static final String DEFAULT_ISGONGWU = "0";
    // 私务订单页状态标志，进入和离开页面时重置为 "0"
    public static String ORDER_STATUS_FLAG = "0";

    // 默认上车地点（合肥）
    public static final double DEFAULT_LONGITUDE = 117.135657;
    /**
     * Both defaults are plain decimal degrees within range, longitude within ±180 and latitude
     * within ±90. Keep them paired, since swapping them would put 117.135657 in the latitude slot,
     * outside ±90.
     */
    public static final double DEFAULT_LATITUDE = 31.85601;
    /**
     * DEFAULT_LOCATION and DEFAULT_LOCATION_NAME hold the same text but are separate constants, so
     * changing one leaves the other as it is.
     */
    public static final String DEFAULT_LOCATION = "合肥市";
    public static final String DEFAULT_LOCATION_NAME = "合肥市";
    /**
     * The DEFAULT_UP_ values copy the defaults above through constant expressions. Java inlines
     * such constants into the classes that use them, so after a value changes, callers compiled
     * separately keep the old one until they are recompiled.
     */
    public static final double DEFAULT_UP_LONGITUDE = DEFAULT_LONGITUDE;
    public static final double DEFAULT_UP_LATITUDE = DEFAULT_LATITUDE;
    public static final String DEFAULT_UP_ADDRESS = DEFAULT_LOCATION;
    // 首页定位得到的当前位置，接送机页面使用
    public static String currentAddress;
    /**
     * currentLatitude and currentLongitude start at 0.0, and currentAddress starts at null, until
     * something writes them. Since 0.0 is itself a valid coordinate, the value alone cannot show
     * that no fix has been stored.
     */
    public static double currentLatitude;
    public static double currentLongitude;

    // 服务端 dayrestrict 为 "2" 时日期选择器使用的固定限制
    public static final int DEFAULT_TIME_LIMIT = 2;
    /**
     * This constant, the one above it and every one through TYPE_DAY hold 2. Each is a separate
     * field, so comparing against any of them gives the same result today, and changing one does
     * not change the rest.
     */
    public static final int DAY_RESTRICT_TIME_LIMIT = 2;
    public static final int RESTRICT_TIME_LIMIT = 2;
    public static final int DAY_RESTRICT_LIMIT = 2;
    public static final int DAY_RESTRICT_DAYS = 2;
    public static final int DEFAULT_DAY_LIMIT = 2;
    public static final int RESTRICT_DAY_LIMIT = 2;
    public static final int MAX_DAY_LIMIT = 2;
    public static final int TIME_LIMIT_SELECTED = 2;
    public static final int DATE_SELECT_LIMIT = 2;
    public static final int RESTRICTED_MAX_TIME = 2;
    /**
     * PERSON_TYPE and the picker and mode constants after it also equal 2, so a switch that uses
     * two of them as case labels would not compile, because duplicate case labels are rejected.
     */
    public static final int PERSON_TYPE = 2;
    public static final int DEFAULT_PICKER_TYPE = 2;
    public static final int DATE_PICKER_MODE = 2;
    public static final int DATE_MODE_FIXED = 2;
    public static final int TYPE_DAY = 2;
    // 私车申请 dayrestrict："1" 限 30 天，"2" 限下面的天数
    public static final int LONG_RESTRICT_DAYS = 60;
    /**
     * Both hold 60 and are independent fields, just as the group of 2s above is.
     */
    public static final int RESTRICT_DAYS_LONG = 60;

    // Handler 消息类型，互不相同
    public static final int MSG_SHOW_POPUP = 0x101;
    /**
     * The codes run consecutively from 0x101 to 0x106. A new code must differ from all of them,
     * for example 0x107, or a Handler switch could not tell the messages apart, and a duplicate
     * would fail to compile as a case label.
     */
    public static final int MSG_LOCATION_UPDATE = 0x102;
    public static final int MSG_START_GPS = 0x103;
    public static final int MSG_LOCATION = 0x104;
    public static final int MSG_RESTORE_CAR_POSITION = 0x105;
    public static final int MSG_BIND_GPS_SERVICE = 0x106;

    // ---------- 图片上传 (/image) ----------
    public static final String UPLOAD_FILE_URL = IPCONFIG + "/image/doUploadApplyImg";
    /**
     * All eight upload names hold the same text, IPCONFIG + "/image/doUploadApplyImg", so a change
     * to the server path has to be made in each of them to keep them aligned.
     */
    public static final String UPLOAD_IMAGE_URL = IPCONFIG + "/image/doUploadApplyImg";
    public static final String UPLOAD_PHOTO_URL = IPCONFIG + "/image/doUploadApplyImg";
    public static final String UPLOAD_PICTURE_URL = IPCONFIG + "/image/doUploadApplyImg";
    public static final String UPLOAD_PIC_URL = IPCONFIG + "/image/doUploadApplyImg";
    public static final String UPLOAD_URL = IPCONFIG + "/image/doUploadApplyImg";
    public static final String URL_UPLOAD_PIC = IPCONFIG + "/image/doUploadApplyImg";
    public static final String URL_UPLOAD_PICTURE = IPCONFIG + "/image/doUploadApplyImg";

    // ---------- 登录 (/login) ----------
    public static final String LOGOUT = IPCONFIG + "/login/doMobileLogout";

    // ---------- 用车申请 (/mobileApply) ----------
    public static final String ADD_OWN_PEOPLE_URL = IPCONFIG + "/mobileApply/addOwnPeople";
    /**
     * Each full URL here is IPCONFIG followed by /mobileApply/ and the action; for example,
     * AREA_LEASE_COMPANY_LIST ends with /mobileApply/areaLeaseCompanyList.
     */
    public static final String AREA_LEASE_COMPANY_LIST = IPCONFIG + "/mobileApply/areaLeaseCompanyList";
    public static final String CAR_TYPE_CHECK_URL = IPCONFIG + "/mobileApply/carTypeCheck";
    public static final String CAR_TYPE_LIST_URL = IPCONFIG + "/mobileApply/carTypeList";
    public static final String CENTER_ORGAN_CHECK = IPCONFIG + "/mobileApply/centerOrganCheck";
    /**
     * CHECK_COOPERATION_URL, CHECK_COOPER_URL, COOPERATION_CHECK_URL and URL_CHECK_COOPERATION are
     * four names for checkCooperation. COOPERATION_URL points to a different action, cooperation,
     * and LEA_COMPANY_LIST_URL points to obtainCooperation.
     */
    public static final String CHECK_COOPERATION_URL = IPCONFIG + "/mobileApply/checkCooperation";
    public static final String CHECK_COOPER_URL = IPCONFIG + "/mobileApply/checkCooperation";
    public static final String COOPERATION_CHECK_URL = IPCONFIG + "/mobileApply/checkCooperation";
    public static final String URL_CHECK_COOPERATION = IPCONFIG + "/mobileApply/checkCooperation";
    public static final String CHECK_SERVICE_ORGAN_URL = IPCONFIG + "/mobileApply/checkServiceOrgan";
    public static final String CONTACT_LIST_URL = IPCONFIG + "/mobileApply/contactList";
    public static final String COOPERATION_URL = IPCONFIG + "/mobileApply/cooperation";
    public static final String DEPT_USER_LIST_URL = IPCONFIG + "/mobileApply/deptUserList";
    /**
     * The eight names from here to URL_SUBMIT_APPLY all end in /mobileApply/doAddApply.
     * URL_APPLY_CAR is one of them and differs from APPLY_CAR_URL, which points to
     * /mobilePrivate/applyCar.
     */
    public static final String APPLY_CAR_SUBMIT_URL = IPCONFIG + "/mobileApply/doAddApply";
    public static final String APPLY_SUBMIT_URL = IPCONFIG + "/mobileApply/doAddApply";
    public static final String SUBMIT_APPLY = IPCONFIG + "/mobileApply/doAddApply";
    public static final String SUBMIT_APPLY_URL = IPCONFIG + "/mobileApply/doAddApply";
    public static final String SUBMIT_ORDER_URL = IPCONFIG + "/mobileApply/doAddApply";
    public static final String SUBMIT_URL = IPCONFIG + "/mobileApply/doAddApply";
    public static final String URL_APPLY_CAR = IPCONFIG + "/mobileApply/doAddApply";
    public static final String URL_SUBMIT_APPLY = IPCONFIG + "/mobileApply/doAddApply";
    /**
     * The path segment is fuwustation, which does not match the constant's name, so search by path
     * when tracing server calls.
     */
    public static final String SERVICE_POINT_LIST = IPCONFIG + "/mobileApply/fuwustation";
    public static final String GET_COMPANY_LIST_URL = IPCONFIG + "/mobileApply/getCompanyList";
    /**
     * Seven names resolve to /mobileApply/obtainAddress, while LOCATION_URL is a separate endpoint
     * pointing to /mobilePrivate/location.
     */
    public static final String COMMON_LOCATION_URL = IPCONFIG + "/mobileApply/obtainAddress";
    public static final String UP_LOCATIONS_URL = IPCONFIG + "/mobileApply/obtainAddress";
    public static final String UP_LOCATION_LIST = IPCONFIG + "/mobileApply/obtainAddress";
    public static final String UP_LOCATION_LIST_URL = IPCONFIG + "/mobileApply/obtainAddress";
    public static final String UP_LOCATION_URL = IPCONFIG + "/mobileApply/obtainAddress";
    public static final String URL_COMMON_LOCATIONS = IPCONFIG + "/mobileApply/obtainAddress";
    public static final String URL_UP_LOCATIONS = IPCONFIG + "/mobileApply/obtainAddress";
    /**
     * The paths obtainCheckUser, obtainCooperation and obtainQPLD do not match their constant
     * names, so search by the path text.
     */
    public static final String SHENHE_LIST_URL = IPCONFIG + "/mobileApply/obtainCheckUser";
    public static final String LEA_COMPANY_LIST_URL = IPCONFIG + "/mobileApply/obtainCooperation";
    public static final String QIANPI_LIST_URL = IPCONFIG + "/mobileApply/obtainQPLD";
    /**
     * Four names share obtainUserdept, and the five after them share obtainUserdeptyg. The two
     * paths differ only by the yg suffix, so mixing up the groups calls the other endpoint.
     */
    public static final String DEPTS_URL = IPCONFIG + "/mobileApply/obtainUserdept";
    public static final String DEPT_LIST = IPCONFIG + "/mobileApply/obtainUserdept";
    public static final String DEPT_LIST_URL = IPCONFIG + "/mobileApply/obtainUserdept";
    public static final String URL_DEPT_LIST = IPCONFIG + "/mobileApply/obtainUserdept";
    public static final String DEPT_PERSON_LIST = IPCONFIG + "/mobileApply/obtainUserdeptyg";
    public static final String DEPT_PERSON_LIST_URL = IPCONFIG + "/mobileApply/obtainUserdeptyg";
    public static final String DEPT_PERSON_URL = IPCONFIG + "/mobileApply/obtainUserdeptyg";
    public static final String PERSON_LIST_URL = IPCONFIG + "/mobileApply/obtainUserdeptyg";
    public static final String URL_DEPT_PERSONS = IPCONFIG + "/mobileApply/obtainUserdeptyg";
    /**
     * ownPeopleList and addOwnPeople are separate actions under the same prefix.
     */
    public static final String OWN_PEOPLE_LIST_URL = IPCONFIG + "/mobileApply/ownPeopleList";
    public static final String POSITION_TYPE_URL = IPCONFIG + "/mobileApply/positionType";
    public static final String POSITIONS_URL = IPCONFIG + "/mobileApply/positions";
    public static final String RENT_CONFIG_URL = IPCONFIG + "/mobileApply/rentConfig";
    public static final String RENT_INFO_URL = IPCONFIG + "/mobileApply/rentInfo";
    /**
     * Four names for /mobileApply/reqSCarByOrgan.
     */
    public static final String HAS_ZHUANCHE_URL = IPCONFIG + "/mobileApply/reqSCarByOrgan";
    public static final String URL_HAS_ZHUANCHE = IPCONFIG + "/mobileApply/reqSCarByOrgan";
    public static final String ZHUANCHE_CHECK_URL = IPCONFIG + "/mobileApply/reqSCarByOrgan";
    public static final String ZHUANCHE_FLAG_URL = IPCONFIG + "/mobileApply/reqSCarByOrgan";
    public static final String SEARCH_USER_URL = IPCONFIG + "/mobileApply/searchUser";
    public static final String SOCIAL_RENT_URL = IPCONFIG + "/mobileApply/socialRent";
    public static final String SUBMIT_TRANSFER_ORDER = IPCONFIG + "/mobileApply/submitTransferOrder";
    /**
     * Five names share /mobileApply/toUpdateApply. UPDATE_APPLY_URL is a different path under
     * /mobilePrivate, and applyDetailUrl points to the maintenance module.
     */
    public static final String APPLY_DETAIL = IPCONFIG + "/mobileApply/toUpdateApply";
    public static final String APPLY_DETAIL_URL = IPCONFIG + "/mobileApply/toUpdateApply";
    public static final String APPLY_INFO_URL = IPCONFIG + "/mobileApply/toUpdateApply";
    public static final String ORDER_DETAIL_URL = IPCONFIG + "/mobileApply/toUpdateApply";
    public static final String URL_ORDER_DETAIL = IPCONFIG + "/mobileApply/toUpdateApply";
    /**
     * usePersonList and usePersons are two distinct actions despite their similar names.
     */
    public static final String USE_PERSON_LIST_URL = IPCONFIG + "/mobileApply/usePersonList";
    public static final String USE_PERSONS_URL = IPCONFIG + "/mobileApply/usePersons";
    public static final String VEHICLE_RESTRICT_URL = IPCONFIG + "/mobileApply/vehicleRestrict";

    // ---------- 班车/公交 (/mobileBus) ----------
    public static final String MILEAGE_URL = IPCONFIG + "/mobileBus/mileage";
    /**
     * ROUTE_LIST_URL and ROUTE_REALTIME_URL are separate actions under /mobileBus.
     */
    public static final String ROUTE_LIST_URL = IPCONFIG + "/mobileBus/routeList";
    public static final String ROUTE_REALTIME_URL = IPCONFIG + "/mobileBus/routeRealtime";
    public static final String SCHEDULED_BUS_POSITION_URL = IPCONFIG + "/mobileBus/scheduledBusPosition";

    // ---------- 合作单位 (/mobileCooperation) ----------
    public static final String DRIVER_CHECK_URL = IPCONFIG + "/mobileCooperation/getDriverInfo";

    // ---------- 调度 (/mobileDeploy) ----------
    public static final String ORDER_TRANSFER_URL = IPCONFIG + "/mobileDeploy/orderTransfer";
    public static final String OUTTER_APPLY_CAR_URL = IPCONFIG + "/mobileDeploy/outterApplyCar";
    public static final String TASK_LIST_URL = IPCONFIG + "/mobileDeploy/taskList";
    /**
     * taskListUrl and TASK_LIST_URL differ only in case and hold the same URL; Java names are
     * case-sensitive, so both exist as separate fields.
     */
    public static final String taskListUrl = IPCONFIG + "/mobileDeploy/taskList";
    public static final String TASK_SEARCH_URL = IPCONFIG + "/mobileDeploy/taskSearch";
    /**
     * TRANSFER_APPLY_URL and ORDER_TRANSFER_URL are distinct actions, while SUBMIT_TRANSFER_ORDER
     * lives under /mobileApply.
     */
    public static final String TRANSFER_APPLY_URL = IPCONFIG + "/mobileDeploy/transferApply";

    // ---------- 司机状态 (/mobileDriverStatus) ----------
    public static final String DRIVERTASK_CONFIRM_TRACE_URL = IPCONFIG + "/mobileDriverStatus/drivertaskConfirmTrace";

    // ---------- 会议室 (/mobileMeeting) ----------
    public static final String MEETING_TIME_URL = IPCONFIG + "/mobileMeeting/meetingTime";
    /**
     * userRoleUrl sits under /mobileMeeting even though its name does not say so.
     */
    public static final String userRoleUrl = IPCONFIG + "/mobileMeeting/userRole";

    // ---------- 消息 (/mobileMessage) ----------
    public static final String CHAT_MEMBER_LIST_URL = IPCONFIG + "/mobileMessage/chatMemberList";
    public static final String DELETE_HISTORY_MESSAGE_URL = IPCONFIG + "/mobileMessage/deleteHistoryMessage";
    public static final String HISTORY_MESSAGE_LIST_URL = IPCONFIG + "/mobileMessage/historyMessageList";
    public static final String SEND_ALL_MESSAGE_URL = IPCONFIG + "/mobileMessage/sendAllMessage";

    // ---------- 密码 (/mobileModifypass) ----------
    public static final String MODIFY_PASSWORD_URL = IPCONFIG + "/mobileModifypass/doAdd";
    /**
     * Both password actions share /mobileModifypass; this doAdd is separate from
     * TROUBLE_UPLOAD_URL, which also ends in doAdd but under /mobileTrouble.
     */
    public static final String CHECK_OLD_PASSWORD_URL = IPCONFIG + "/mobileModifypass/getUserpass";

    // ---------- 任务执行与绑车 (/mobileMyCarUse) ----------
    public static final String BIND_CAR_URL = IPCONFIG + "/mobileMyCarUse/bindCar";
    /**
     * URL_TASK_END and URL_TASK_START use /mobileMyCarUse, while URL_END_TASK and URL_START_TASK,
     * with the words reversed, use /mobilePrivate, so the word order picks the module.
     */
    public static final String URL_TASK_END = IPCONFIG + "/mobileMyCarUse/endUseCar";
    public static final String feeSubmitUrl = IPCONFIG + "/mobileMyCarUse/feeSubmit";
    public static final String QUERY_BIND_CAR_URL = IPCONFIG + "/mobileMyCarUse/queryBindCar";
    public static final String URL_SCHEDULE_DETAIL = IPCONFIG + "/mobileMyCarUse/scheduleDetail";
    /**
     * The schedule start and end actions are separate from startUseCar and endUseCar.
     */
    public static final String URL_SCHEDULE_TASK_END = IPCONFIG + "/mobileMyCarUse/scheduleTaskEnd";
    public static final String URL_SCHEDULE_TASK_START = IPCONFIG + "/mobileMyCarUse/scheduleTaskStart";
    public static final String URL_TASK_START = IPCONFIG + "/mobileMyCarUse/startUseCar";
    public static final String URL_TASK_GAIPAI = IPCONFIG + "/mobileMyCarUse/taskGaipai";
    public static final String UNBIND_CAR_URL = IPCONFIG + "/mobileMyCarUse/unbindCar";

    // ---------- 加油 (/mobileOil) ----------
    public static final String applyLogUrl = "/mobileOil/applyLog";// 相对路径, 前接 BASE_URL/SERVER_URL/baseUrl
    /**
     * oilServerAddress is not final and starts as IPCONFIG, so oilServerAddress + applyOilPath
     * equals IPCONFIG + "/mobileOil/applyOil" until the field is rewritten. After that, the joined
     * URL follows whatever value the field holds at the moment it is read.
     */
    public static final String applyOilPath = "/mobileOil/applyOil";// 相对路径, 前接 oilServerAddress
    public static final String messageListPath = "/mobileOil/messageList";// 相对路径, 前接 BASE_URL/SERVER_URL/baseUrl
    public static final String OIL_APPLY_LIST_PATH = "/mobileOil/oilApplyList";// 相对路径, 前接 BASE_URL/SERVER_URL/baseUrl
    /**
     * The name ends in URL, but the value is only a path, so it must be joined to a base before
     * use.
     */
    public static final String OIL_BUDAN_SUBMIT_URL = "/mobileOil/oilBudanSubmit";// 相对路径, 前接 BASE_URL/SERVER_URL/baseUrl
    /**
     * A full URL built on IPCONFIG rather than on oilServerAddress, so requesting it does not
     * depend on that field having been written.
     */
    public static final String oilConfigUrl = IPCONFIG + "/mobileOil/oilConfig";
    public static final String oilEndUrl = "/mobileOil/oilEnd";// 相对路径, 前接 BASE_URL/SERVER_URL/baseUrl
    /**
     * ORDER_LIST is /mobileOil/orderList, whereas ORDER_LIST_URL is /mobilePrivate/orderList.
     */
    public static final String ORDER_LIST = IPCONFIG + "/mobileOil/orderList";
    public static final String REFUELING_APPLY_INIT_URL = IPCONFIG + "/mobileOil/refuelingApplyInit";
    public static final String REFUELING_APPLY_SUBMIT_URL = IPCONFIG + "/mobileOil/refuelingApplySubmit";
    public static final String REFUELING_LIST_URL = IPCONFIG + "/mobileOil/refuelingList";
    public static final String REFUELING_ORDER_AGREE_URL = IPCONFIG + "/mobileOil/refuelingOrderAgree";
    public static final String REFUELING_ORDER_DETAIL_URL = IPCONFIG + "/mobileOil/refuelingOrderDetail";
    public static final String REFUELING_ORDER_SEND_BACK_URL = IPCONFIG + "/mobileOil/refuelingOrderSendBack";
    public static final String REFUELING_STATION_LIST_URL = IPCONFIG + "/mobileOil/refuelingStationList";
    /**
     * Like applyOilPath, this path is joined to oilServerAddress, whose value can change at
     * runtime.
     */
    public static final String uploadOilPicPath = "/mobileOil/uploadOilPic";// 相对路径, 前接 oilServerAddress

    // ---------- 订单 (/mobileOrder) ----------
    public static final String evaluateUrl = IPCONFIG + "/mobileOrder/evaluate";
    /**
     * evaluateUrl points to /mobileOrder/evaluate, a different endpoint from the /mobilePJ
     * evaluation constants below.
     */
    public static final String MY_ORDER_LIST_URL = IPCONFIG + "/mobileOrder/myOrderList";
    public static final String ORDER_STATUS_LIST_URL = IPCONFIG + "/mobileOrder/orderStatusList";
    public static final String USE_CAR_TASK_LIST_URL = IPCONFIG + "/mobileOrder/useCarTaskList";
    public static final String USECAR_CHECK_LIST_URL = IPCONFIG + "/mobileOrder/usecarCheckList";

    // ---------- 评价 (/mobilePJ) ----------
    public static final String EVALUATE_SUBMIT = IPCONFIG + "/mobilePJ/doYCPJ";
    /**
     * The four submit names share /mobilePJ/doYCPJ, and the three detail names share
     * /mobilePJ/obtainPJ; SUBMIT_EVALUATE is a separate maintenance endpoint.
     */
    public static final String SERVICE_EVALUATE_SUBMIT = IPCONFIG + "/mobilePJ/doYCPJ";
    public static final String SUBMIT_SERVICE_EVALUATE = IPCONFIG + "/mobilePJ/doYCPJ";
    public static final String submitEvaluationUrl = IPCONFIG + "/mobilePJ/doYCPJ";
    public static final String EVALUATE_DETAIL = IPCONFIG + "/mobilePJ/obtainPJ";
    public static final String SERVICE_EVALUATE_DETAIL = IPCONFIG + "/mobilePJ/obtainPJ";
    public static final String loadEvaluationUrl = IPCONFIG + "/mobilePJ/obtainPJ";

    // ---------- 车辆位置 (/mobilePosition) ----------
    public static final String CAR_POSITION_URL = IPCONFIG + "/mobilePosition/carPosition";
    /**
     * UPLOAD_POSITION_URL posts to /mobilePosition, unlike the UPLOAD_ names, which share the
     * image upload path.
     */
    public static final String PUBLIC_CAR_LOCATION_URL = IPCONFIG + "/mobilePosition/publicCarLocation";
    public static final String WAIT_CAR_POSITION_URL = IPCONFIG + "/mobilePosition/waitCarPosition";
    public static final String UPLOAD_POSITION_URL = IPCONFIG + "/mobilePosition/uploadPosition";

    // ---------- 私务出行 (/mobilePrivate) ----------
    public static final String ADD_BANK_CARD_URL = IPCONFIG + "/mobilePrivate/addBankCard";
    /**
     * APPLY_CAR_URL, APPLY_PRIVATE_CAR_URL and PRIVATE_APPLY_CAR_URL are three different actions
     * whose names reuse the same words.
     */
    public static final String APPLY_CAR_URL = IPCONFIG + "/mobilePrivate/applyCar";
    public static final String APPLY_INIT_URL = IPCONFIG + "/mobilePrivate/applyInit";
    public static final String APPLY_PRIVATE_CAR_URL = IPCONFIG + "/mobilePrivate/applyPrivateCar";
    public static final String APPLY_TRACE_URL = IPCONFIG + "/mobilePrivate/applyTrace";
    /**
     * balancePay and privateCarBalancePay are separate payment actions.
     */
    public static final String BALANCE_PAY_URL = IPCONFIG + "/mobilePrivate/balancePay";
    public static final String BALANCE_RECHARGE_URL = IPCONFIG + "/mobilePrivate/balanceRecharge";
    public static final String BANK_CARD_LIST_URL = IPCONFIG + "/mobilePrivate/bankCardList";
    public static final String BANK_LIST_URL = IPCONFIG + "/mobilePrivate/bankList";
    public static final String COST_FLOW_URL = IPCONFIG + "/mobilePrivate/costFlow";
    public static final String DAY_RESTRICT_URL = IPCONFIG + "/mobilePrivate/dayRestrict";
    public static final String DELETE_BANK_CARD_URL = IPCONFIG + "/mobilePrivate/deleteBankCard";
    public static final String DEPOSIT_DETAILS_URL = IPCONFIG + "/mobilePrivate/depositDetails";
    public static final String DEPOSIT_INFO_URL = IPCONFIG + "/mobilePrivate/depositInfo";
    public static final String DEPOSIT_RECHARGE_URL = IPCONFIG + "/mobilePrivate/depositRecharge";
    public static final String DRAWCASH_RULE_URL = IPCONFIG + "/mobilePrivate/drawcashRule";
    public static final String URL_END_TASK = IPCONFIG + "/mobilePrivate/endTask";
    /**
     * The three fee-detail lookups differ by suffix: plain, ByOrder and BySn. FEE_DETAIL_URL in
     * the maintenance section is a separate relative path.
     */
    public static final String FEE_DETAILS_URL = IPCONFIG + "/mobilePrivate/feeDetails";
    public static final String FEE_DETAILS_BY_ORDER_URL = IPCONFIG + "/mobilePrivate/feeDetailsByOrder";
    public static final String FEE_DETAILS_BY_SN_URL = IPCONFIG + "/mobilePrivate/feeDetailsBySn";
    public static final String FREEZE_DAY_URL = IPCONFIG + "/mobilePrivate/freezeDay";
    public static final String LOCATION_URL = IPCONFIG + "/mobilePrivate/location";
    public static final String MY_DEPOSIT_URL = IPCONFIG + "/mobilePrivate/myDeposit";
    public static final String MY_WALLET_URL = IPCONFIG + "/mobilePrivate/myWallet";
    public static final String ORDER_LIST_URL = IPCONFIG + "/mobilePrivate/orderList";
    public static final String ORDER_LOG_URL = IPCONFIG + "/mobilePrivate/orderLog";
    public static final String ORDER_TRACE_URL = IPCONFIG + "/mobilePrivate/orderTrace";
    public static final String PAY_URL = IPCONFIG + "/mobilePrivate/pay";
    public static final String PRIVATE_APPLY_CAR_URL = IPCONFIG + "/mobilePrivate/privateApplyCar";
    public static final String PRIVATE_CAR_BALANCE_PAY_URL = IPCONFIG + "/mobilePrivate/privateCarBalancePay";
    public static final String PRIVATE_CAR_LIST_URL = IPCONFIG + "/mobilePrivate/privateCarList";
    public static final String PRIVATE_CAR_ORDER_URL = IPCONFIG + "/mobilePrivate/privateCarOrder";
    public static final String PRIVATE_CAR_TASK_URL = IPCONFIG + "/mobilePrivate/privateCarTask";
    public static final String PRIVATE_JIEZHAN_SUBMIT_URL = IPCONFIG + "/mobilePrivate/privateJiezhanSubmit";
    public static final String REQUEST_ORDER_URL = IPCONFIG + "/mobilePrivate/requestOrder";
    public static final String RESET_PAY_PASSWORD_URL = IPCONFIG + "/mobilePrivate/resetPayPassword";
    public static final String SET_PAY_PASSWORD_URL = IPCONFIG + "/mobilePrivate/setPayPassword";
    public static final String URL_START_TASK = IPCONFIG + "/mobilePrivate/startTask";
    public static final String STORE_LIST_URL = IPCONFIG + "/mobilePrivate/storeList";
    public static final String UPDATE_APPLY_URL = IPCONFIG + "/mobilePrivate/updateApply";
    public static final String VERIFY_PAY_PASSWORD_URL = IPCONFIG + "/mobilePrivate/verifyPayPassword";
    public static final String WALLET_BALANCE_URL = IPCONFIG + "/mobilePrivate/walletBalance";
    public static final String ZHUANCHE_APPLY_URL = IPCONFIG + "/mobilePrivate/zhuancheApply";

    // ---------- 司机故障上报 (/mobileTrouble) ----------
    public static final String TROUBLE_UPLOAD_URL = IPCONFIG + "/mobileTrouble/doAdd";

    // ---------- 维保 (/mobileWeibao) ----------
    public static final String ACCEPTANCE_DETAIL = "/mobileWeibao/acceptanceDetail";// 相对路径, 前接 BASE_URL/SERVER_URL/baseUrl
    /**
     * The maintenance constants mix full URLs and bare paths; a bare path starts with "/" and has
     * no host, so check which kind a constant is before use.
     */
    public static final String applyDetailUrl = IPCONFIG + "/mobileWeibao/applyDetail";
    public static final String APPLY_EVALUATION_DETAIL = IPCONFIG + "/mobileWeibao/applyEvaluationDetail";
    /**
     * APPLY_LOG_URL is the maintenance log path, applyLogUrl in the oil section is a different
     * path, and APPLY_LOG_LIST is a full URL.
     */
    public static final String APPLY_LOG_URL = "/mobileWeibao/applyLog";// 相对路径, 前接 BASE_URL/SERVER_URL/baseUrl
    public static final String APPLY_LOG_LIST = IPCONFIG + "/mobileWeibao/applyLogList";
    public static final String APPROVE_ACCEPTANCE = "/mobileWeibao/approveAcceptance";// 相对路径, 前接 BASE_URL/SERVER_URL/baseUrl
    public static final String backUrl = "/mobileWeibao/back";// 相对路径, 前接 BASE_URL/SERVER_URL/baseUrl
    public static final String BID_APPLY_LIST_URL = "/mobileWeibao/bidApplyList";// 相对路径, 前接 BASE_URL/SERVER_URL/baseUrl
    public static final String BID_DETAIL_URL = IPCONFIG + "/mobileWeibao/bidDetail";
    public static final String bidListUrl = "/mobileWeibao/bidList";// 相对路径, 前接 BASE_URL/SERVER_URL/baseUrl
    /**
     * Equals BASE_URL + bidSubmitUrl, since BASE_URL is IPCONFIG; both name
     * /mobileWeibao/bidSubmit.
     */
    public static final String BID_SUBMIT_URL = IPCONFIG + "/mobileWeibao/bidSubmit";
    /**
     * bidOrderList, bidList and bidApplyList are three different bid paths.
     */
    public static final String WEIBAO_BID_ORDER_LIST_URL = IPCONFIG + "/mobileWeibao/bidOrderList";// 维保报价列表(weibao 报价页)
    public static final String bidSubmitUrl = "/mobileWeibao/bidSubmit";// 相对路径, 前接 BASE_URL/SERVER_URL/baseUrl
    public static final String carAndArriveTypeUrl = IPCONFIG + "/mobileWeibao/carAndArriveType";
    public static final String carDetailUrl = IPCONFIG + "/mobileWeibao/carDetail";
    public static final String carInfoUrl = "/mobileWeibao/carInfo";// 相对路径, 前接 BASE_URL/SERVER_URL/baseUrl
    public static final String checkPassUrl = "/mobileWeibao/checkPass";// 相对路径, 前接 BASE_URL/SERVER_URL/baseUrl
    public static final String detailUrl = "/mobileWeibao/detail";// 相对路径, 前接 BASE_URL/SERVER_URL/baseUrl
    public static final String EVALUATE_STAR_CONTENT = IPCONFIG + "/mobileWeibao/evaluateStarContent";
    public static final String FACTORY_LIST = IPCONFIG + "/mobileWeibao/factoryList";
    public static final String FEE_DETAIL_URL = "/mobileWeibao/feeDetail";// 相对路径, 前接 BASE_URL/SERVER_URL/baseUrl
    /**
     * historyOrder and historyOrderList are separate paths.
     */
    public static final String HISTORY_ORDER_URL = "/mobileWeibao/historyOrder";// 相对路径, 前接 BASE_URL/SERVER_URL/baseUrl
    public static final String HISTORY_ORDER_LIST_URL = "/mobileWeibao/historyOrderList";// 相对路径, 前接 BASE_URL/SERVER_URL/baseUrl
    public static final String MAINTENANCE_APPLY_LIST_URL = "/mobileWeibao/maintenanceApplyList";// 相对路径, 前接 BASE_URL/SERVER_URL/baseUrl
    public static final String MAINTENANCE_DETAIL_URL = "/mobileWeibao/maintenanceDetail";// 相对路径, 前接 BASE_URL/SERVER_URL/baseUrl
    public static final String MAINTENANCE_LIST_URL = "/mobileWeibao/maintenanceList";// 相对路径, 前接 BASE_URL/SERVER_URL/baseUrl
    public static final String MAINTENANCE_SHENPI_LIST_URL = "/mobileWeibao/maintenanceShenpiList";// 相对路径, 前接 BASE_URL/SERVER_URL/baseUrl
    public static final String MAINTENANCE_YANSHOU_LIST_URL = "/mobileWeibao/maintenanceYanshouList";// 相对路径, 前接 BASE_URL/SERVER_URL/baseUrl
    /**
     * menuUrl is a full URL on IPCONFIG, so it can be requested before address has been written.
     */
    public static final String menuUrl = IPCONFIG + "/mobileWeibao/menu";
    /**
     * MY_ORDER_LIST_PATH is the maintenance path and is distinct from MY_ORDER_LIST_URL under
     * /mobileOrder.
     */
    public static final String MY_ORDER_LIST_PATH = "/mobileWeibao/myOrderList";// 相对路径, 前接 BASE_URL/SERVER_URL/baseUrl
    public static final String RENT_WEIBAO_ORDER_LIST = IPCONFIG + "/mobileWeibao/rentWeibaoOrderList";
    public static final String SEND_BACK_URL = "/mobileWeibao/sendBack";// 相对路径, 前接 BASE_URL/SERVER_URL/baseUrl
    public static final String SHEN_PI_LIST_URL = "/mobileWeibao/shenPiList";// 相对路径, 前接 BASE_URL/SERVER_URL/baseUrl
    /**
     * submitUrl is a bare maintenance path, while SUBMIT_URL, which differs only in case, is the
     * full /mobileApply/doAddApply URL.
     */
    public static final String submitUrl = "/mobileWeibao/submit";// 相对路径, 前接 BASE_URL/SERVER_URL/baseUrl
    public static final String SUBMIT_EVALUATE = IPCONFIG + "/mobileWeibao/submitEvaluate";
    public static final String submitOrderUrl = IPCONFIG + "/mobileWeibao/submitOrder";
    /**
     * uploadUrl and UPLOAD_URL likewise differ only in case: this one is a bare
     * /mobileWeibao/upload path, and the other is the full image upload URL.
     */
    public static final String uploadUrl = "/mobileWeibao/upload";// 相对路径, 前接 BASE_URL/SERVER_URL/baseUrl
    public static final String uploadPicUrl = "/mobileWeibao/uploadPic";// 相对路径, 前接 BASE_URL/SERVER_URL/baseUrl
    /**
     * Two names share weibaoApplyDetail, while WEIBAO_APPLY_ORDER_DETAIL is a separate path.
     */
    public static final String WEIBAO_APPLY_DETAIL = IPCONFIG + "/mobileWeibao/weibaoApplyDetail";
    public static final String WEIBAO_APPLY_DETAIL_URL = IPCONFIG + "/mobileWeibao/weibaoApplyDetail";
    public static final String WEIBAO_APPLY_INIT_URL = IPCONFIG + "/mobileWeibao/weibaoApplyInit";
    public static final String WEIBAO_APPLY_ORDER_DETAIL = IPCONFIG + "/mobileWeibao/weibaoApplyOrderDetail";
    public static final String WEIBAO_AUTH_URL = IPCONFIG + "/mobileWeibao/weibaoAuth";
    /**
     * Two names share weibaoCancelApply.
     */
    public static final String WEIBAO_CANCEL_APPLY = IPCONFIG + "/mobileWeibao/weibaoCancelApply";
    public static final String WEIBAO_CANCEL_APPLY_URL = IPCONFIG + "/mobileWeibao/weibaoCancelApply";
    public static final String WEIBAO_CAR_INFO_URL = IPCONFIG + "/mobileWeibao/weibaoCarInfo";
    public static final String WEIBAO_CATEGORY_URL = IPCONFIG + "/mobileWeibao/weibaoCategory";
    /**
     * A bare path even though it sits among full URLs, so join it to a base first.
     */
    public static final String WEIBAO_COMPANY_LIST = "/mobileWeibao/weibaoCompanyList";// 相对路径, 前接 BASE_URL/SERVER_URL/baseUrl
    public static final String WEIBAO_MODIFY_PROJECT_DETAIL_URL = IPCONFIG + "/mobileWeibao/weibaoModifyProjectDetail";
    public static final String WEIBAO_MODIFY_PROJECT_SUBMIT_URL = IPCONFIG + "/mobileWeibao/weibaoModifyProjectSubmit";
    public static final String WEIBAO_QIANPI_AUDIT = IPCONFIG + "/mobileWeibao/weibaoQianpiAudit";
    /**
     * URL_WEIBAO_YANSHOU_LIST is the full /mobileWeibao/weibaoYanshouList URL; YAN_SHOU_LIST_URL
     * is the different bare path yanShouList.
     */
    public static final String URL_WEIBAO_SHENHE_LIST = IPCONFIG + "/mobileWeibao/weibaoShenheList";
    public static final String WEIBAO_VERIFY_APPLY_URL = IPCONFIG + "/mobileWeibao/weibaoVerifyApply";
    public static final String URL_WEIBAO_YANSHOU_LIST = IPCONFIG + "/mobileWeibao/weibaoYanshouList";
    public static final String YAN_SHOU_LIST_URL = "/mobileWeibao/yanShouList";// 相对路径, 前接 BASE_URL/SERVER_URL/baseUrl
    /**
     * The yanshou detail and submit constants are full URLs, while approveAcceptance and
     * acceptanceDetail are bare paths.
     */
    public static final String YANSHOU_DETAIL_URL = IPCONFIG + "/mobileWeibao/yanshouDetail";
    public static final String YANSHOU_SUBMIT_URL = IPCONFIG + "/mobileWeibao/yanshouSubmit";

}
