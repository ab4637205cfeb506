/*
 * Holds the fixed values the older screens read: one server base address, a URL for each backend
 * call made by appending a path to that base, the tab fragment classes and icons for two kinds of
 * home screen, paired city name and number lists, and minute choices for a time picker. Every
 * member is static, and all but userId are final, so callers read them directly and they cannot be
 * reassigned after class initialization. userId is the one mutable value, shared by every reader.
 * Many endpoint fields are aliases that build the same URL under different names.
 */
package com.obvoto.careasy.constant;

import com.obvoto.careasy.R;
import com.obvoto.careasy.fragment.MainDiaoDuFragment;
import com.obvoto.careasy.fragment.MainGongBusFragment;
import com.obvoto.careasy.fragment.MainMyCarFragment;
import com.obvoto.careasy.fragment.MainScheduledbusFragment;

/**
 * 接口地址与公用常量（旧版页面使用）。
 * 地址写法同 Constant：IPCONFIG 在本类初始化时从 Ipconfig 读取一次，之后不再变化。
 */
public class AppConstants {

    /**
     * Each URL field below is this value with a path appended, so LOGIN_URL is IPCONFIG followed
     * by "/login/doMobileLogin"; because those fields are final, none can be pointed at another
     * server once the class is initialized.
     */
    public static final String IPCONFIG = Ipconfig.IPCONFIG;
    // 当前服务器地址（日志输出用）
    public static final String SERVER_IP = IPCONFIG;

    // 会议室 CodePush 部署密钥（未配置）
    public static final String deploymentKey = "";

    // 当前登录用户 id，为空时消息列表页转回首页
    public static String userId;

    // 调度员首页的 Tab：公车服务、公交服务、我的车、调度管理；与 R.array.fragment_list_diaodu 按下标对应
    public static final Class<?>[] DIAODU_TAB_CLASSES = new Class[]{MainGongBusFragment.class,
            MainScheduledbusFragment.class, MainMyCarFragment.class, MainDiaoDuFragment.class};
    /**
     * Icons line up by index with DIAODU_TAB_CLASSES: index 0 pairs MainGongBusFragment with
     * tab_gongbus_btn, and index 3 pairs MainDiaoDuFragment with car_easy_diaodu_manager, which
     * comes from R.mipmap rather than R.drawable. Both arrays hold four entries and must be
     * reordered or extended together with the string array named above.
     */
    public static final int[] DIAODU_TAB_ICONS = {R.drawable.tab_gongbus_btn, R.drawable.tab_schbus_btn,
            R.drawable.tab_mycar_btn, R.mipmap.car_easy_diaodu_manager};
    // 六安普通司机首页的 Tab：公交服务、我的车；与 R.array.fragment_list_luan_driver 按下标对应
    public static final Class<?>[] LUAN_DRIVER_TAB_CLASSES = new Class[]{MainScheduledbusFragment.class,
            MainMyCarFragment.class};
    /**
     * Two entries line up by index with LUAN_DRIVER_TAB_CLASSES: index 0 is
     * MainScheduledbusFragment with tab_schbus_btn, and index 1 is MainMyCarFragment with
     * tab_mycar_btn. These are the same icons as positions 1 and 2 of the dispatcher tabs.
     */
    public static final int[] LUAN_DRIVER_TAB_ICONS = {R.drawable.tab_schbus_btn, R.drawable.tab_mycar_btn};

    // 用车申请各栏目，下标即服务端返回的栏目 index
    public static final Class<?>[] TAB_FRAGMENTS = Constant.APPLYCAR_MODEULE;

    // 自驾租车热门城市，名称与编号按下标一一对应
    public static final String[] HOT_CITY_NAMES = {"合肥", "芜湖", "蚌埠", "马鞍山", "铜陵", "黄山", "滁州", "六安", "宣城"};
    /**
     * Nine codes match HOT_CITY_NAMES position by position, so the name at index 7, "六安", goes
     * with "341500". Adding or removing a city in one array without the other shifts every later
     * pairing.
     */
    public static final String[] HOT_CITY_IDS = {"340100", "340200", "340300", "340500", "340700", "341000", "341100", "341500", "341800"};

    // 时间选择器的分钟选项（5 分钟一档，共 12 项），默认取中间一项
    public static final String[] MINUTE_VALUES = {"00", "05", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55"};
    /**
     * This name and the seven after it hold the very same 12-element array object as
     * MINUTE_VALUES, not copies. final fixes only the reference, so an element written through any
     * of them, say MINUTES[0], is seen through all nine names.
     */
    public static final String[] MINUTES = MINUTE_VALUES;
    public static final String[] MINUTE_ARRAY = MINUTE_VALUES;
    public static final String[] MINUTE_ITEMS = MINUTE_VALUES;
    public static final String[] MINUTE_OPTIONS = MINUTE_VALUES;
    public static final String[] MINUTE_STEPS = MINUTE_VALUES;
    public static final String[] TIME_MINUTES = MINUTE_VALUES;
    public static final String[] minuteValues = MINUTE_VALUES;
    public static final String[] minuteOptions = MINUTE_VALUES;

    // ---------- 图片上传 (/image) ----------
    public static final String UPLOAD_HEAD_IMAGE_URL = IPCONFIG + "/image/doUploadImg";

    // ---------- 登录 (/login) ----------
    public static final String LOGIN_URL = IPCONFIG + "/login/doMobileLogin";
    public static final String SEND_PASSWORD_URL = IPCONFIG + "/login/forgetPassword";

    // ---------- 用车申请 (/mobileApply) ----------
    public static final String ORDER_DETAIL_URL = IPCONFIG + "/mobileApply/applyDetail";
    /**
     * Fields in this block are ordered by path, not by name, and several names build an identical
     * URL. To find every caller of one endpoint, search by its path segment, for example
     * obtainUserdept.
     */
    public static final String APPLY_INFO_URL = IPCONFIG + "/mobileApply/applyInfo";
    public static final String CAR_MODELS_URL = IPCONFIG + "/mobileApply/carModels";
    public static final String CAR_TYPE_URL = IPCONFIG + "/mobileApply/carType";
    /**
     * Same carType URL as CAR_TYPE_URL on the line above.
     */
    public static final String carTypeUrl = IPCONFIG + "/mobileApply/carType";
    public static final String CAR_TYPE_BY_SN_URL = IPCONFIG + "/mobileApply/carTypeBySn";
    public static final String CAR_TYPES_URL = IPCONFIG + "/mobileApply/carTypes";
    public static final String CARPOOL_LIST_URL = IPCONFIG + "/mobileApply/carpoolList";
    public static final String ORGAN_CAR_INFO_URL = IPCONFIG + "/mobileApply/cartypeByorgan";
    public static final String CENTER_CAR_TYPE_URL = IPCONFIG + "/mobileApply/centerCarType";
    public static final String CENTER_CONFIG_URL = IPCONFIG + "/mobileApply/centerConfig";
    public static final String CENTER_INFO_URL = IPCONFIG + "/mobileApply/centerInfo";
    /**
     * This name and centerUrl on the next line build the same centerInfo URL as CENTER_INFO_URL.
     */
    public static final String URL_CENTER_INFO = IPCONFIG + "/mobileApply/centerInfo";
    public static final String centerUrl = IPCONFIG + "/mobileApply/centerInfo";
    public static final String CENTER_ORGAN_URL = IPCONFIG + "/mobileApply/centerOrgan";
    public static final String CENTER_USER_URL = IPCONFIG + "/mobileApply/centerUser";
    public static final String CITY_INFO_URL = IPCONFIG + "/mobileApply/cityInfo";
    public static final String COMPANY_CAR_INFO_URL = IPCONFIG + "/mobileApply/companyCarInfo";
    public static final String COMPANY_OPTION_URL = IPCONFIG + "/mobileApply/companyOption";
    public static final String CONFIG_URL = IPCONFIG + "/mobileApply/config";
    public static final String DEFAULT_DATA_URL = IPCONFIG + "/mobileApply/defaultData";
    public static final String DEFAULT_ORGAN_URL = IPCONFIG + "/mobileApply/defaultOrgan";
    public static final String DEFAULT_SN_URL = IPCONFIG + "/mobileApply/defaultSn";
    public static final String DEPT_DRIVERS_URL = IPCONFIG + "/mobileApply/deptDrivers";
    public static final String URL_DEPT_NAMES = IPCONFIG + "/mobileApply/deptNames";
    public static final String DRIVER_URL = IPCONFIG + "/mobileApply/driver";
    public static final String DRIVER_LIST_URL = IPCONFIG + "/mobileApply/driverList";
    public static final String FAILED_CAR_URL = IPCONFIG + "/mobileApply/failedCar";
    public static final String INITIAL_DATA_URL = IPCONFIG + "/mobileApply/initialData";
    /**
     * The field name and the path differ: this builds /mobileApply/jiaochecarList.
     */
    public static final String diaoDuStatusUrl = IPCONFIG + "/mobileApply/jiaochecarList";
    public static final String COMMON_LOCATIONS_URL = IPCONFIG + "/mobileApply/obtainAddress";
    /**
     * This line and the three after it repeat COMMON_LOCATIONS_URL exactly, giving five names for
     * one obtainAddress endpoint.
     */
    public static final String COMMON_LOCATION_API = IPCONFIG + "/mobileApply/obtainAddress";
    public static final String COMMON_LOCATION_URL = IPCONFIG + "/mobileApply/obtainAddress";
    public static final String URL_COMMON_LOCATIONS = IPCONFIG + "/mobileApply/obtainAddress";
    public static final String commonLocationUrl = IPCONFIG + "/mobileApply/obtainAddress";
    public static final String AUDITOR_URL = IPCONFIG + "/mobileApply/obtainCheckUser";
    /**
     * Same obtainCheckUser URL as AUDITOR_URL.
     */
    public static final String CHECK_USER_URL = IPCONFIG + "/mobileApply/obtainCheckUser";
    /**
     * Builds /mobileApply/obtainMyApplyCost, a path not named after the field.
     */
    public static final String JIESUAN_DETAIL_URL = IPCONFIG + "/mobileApply/obtainMyApplyCost";
    public static final String QIANPI_USER_URL = IPCONFIG + "/mobileApply/obtainQPLD";
    /**
     * This name and SIGN_USER_URL repeat the obtainQPLD path of QIANPI_USER_URL.
     */
    public static final String SIGNER_URL = IPCONFIG + "/mobileApply/obtainQPLD";
    public static final String SIGN_USER_URL = IPCONFIG + "/mobileApply/obtainQPLD";
    public static final String DEPARTMENT_URL = IPCONFIG + "/mobileApply/obtainUserdept";
    /**
     * The lines down to deptUrl all repeat DEPARTMENT_URL, giving eight names for obtainUserdept.
     * obtainUserdeptyg just below is a different path that only begins the same way.
     */
    public static final String DEPT_LIST_API = IPCONFIG + "/mobileApply/obtainUserdept";
    public static final String DEPT_LIST_URL = IPCONFIG + "/mobileApply/obtainUserdept";
    public static final String DEPT_NAME_URL = IPCONFIG + "/mobileApply/obtainUserdept";
    public static final String DEPT_URL = IPCONFIG + "/mobileApply/obtainUserdept";
    public static final String URL_DEPARTMENTS = IPCONFIG + "/mobileApply/obtainUserdept";
    public static final String URL_DEPT_LIST = IPCONFIG + "/mobileApply/obtainUserdept";
    public static final String deptUrl = IPCONFIG + "/mobileApply/obtainUserdept";
    public static final String DEPT_MEMBERS_URL = IPCONFIG + "/mobileApply/obtainUserdeptyg";
    /**
     * Through deptUserUrl, nine names in total build the obtainUserdeptyg URL of DEPT_MEMBERS_URL.
     */
    public static final String DEPT_USER_LIST_URL = IPCONFIG + "/mobileApply/obtainUserdeptyg";
    public static final String DEPT_USER_URL = IPCONFIG + "/mobileApply/obtainUserdeptyg";
    public static final String NAME_LIST_API = IPCONFIG + "/mobileApply/obtainUserdeptyg";
    public static final String NAME_LIST_URL = IPCONFIG + "/mobileApply/obtainUserdeptyg";
    public static final String NAME_URL = IPCONFIG + "/mobileApply/obtainUserdeptyg";
    public static final String USERS_BY_DEPT_URL = IPCONFIG + "/mobileApply/obtainUserdeptyg";
    public static final String USER_LIST_URL = IPCONFIG + "/mobileApply/obtainUserdeptyg";
    public static final String deptUserUrl = IPCONFIG + "/mobileApply/obtainUserdeptyg";
    public static final String ORDER_LIST_URL = IPCONFIG + "/mobileApply/orderStatusList";
    public static final String ORG_CAR_TYPES_URL = IPCONFIG + "/mobileApply/orgCarTypes";
    public static final String ORGAN_URL = IPCONFIG + "/mobileApply/organ";
    /**
     * Same organ URL as ORGAN_URL.
     */
    public static final String organUrl = IPCONFIG + "/mobileApply/organ";
    public static final String URL_ORGAN_CAR_INFO = IPCONFIG + "/mobileApply/organCarInfo";
    public static final String ORGAN_DATA_URL = IPCONFIG + "/mobileApply/organData";
    /**
     * Same organData URL as ORGAN_DATA_URL. URL_ORGAN_CAR_INFO on the line above uses
     * organCarInfo, whereas ORGAN_CAR_INFO_URL uses cartypeByorgan, so those two names reach
     * different endpoints.
     */
    public static final String URL_ORGAN_DATA = IPCONFIG + "/mobileApply/organData";
    public static final String ORGAN_DEPT_URL = IPCONFIG + "/mobileApply/organDept";
    public static final String DRIVERS_URL = IPCONFIG + "/mobileApply/organDrivers";
    /**
     * ORGAN_DRIVERS_URL, URL_ORGAN_DRIVERS and driverUrl all repeat DRIVERS_URL. DRIVER_URL and
     * DRIVER_LIST_URL earlier point to other paths.
     */
    public static final String ORGAN_DRIVERS_URL = IPCONFIG + "/mobileApply/organDrivers";
    public static final String URL_ORGAN_DRIVERS = IPCONFIG + "/mobileApply/organDrivers";
    public static final String driverUrl = IPCONFIG + "/mobileApply/organDrivers";
    public static final String ORGAN_INFO_URL = IPCONFIG + "/mobileApply/organInfo";
    public static final String ORGAN_LIST_URL = IPCONFIG + "/mobileApply/organList";
    public static final String PERSON_NAME_URL = IPCONFIG + "/mobileApply/personName";
    /**
     * Despite its name, this builds /mobileApply/reqAddDiaodu.
     */
    public static final String CAR_LIST_URL = IPCONFIG + "/mobileApply/reqAddDiaodu";
    public static final String FEE_TYPE_URL = IPCONFIG + "/mobileApply/searchbilling";
    public static final String SELECTED_CAR_URL = IPCONFIG + "/mobileApply/selectedCar";
    public static final String SERVICE_CENTER_URL = IPCONFIG + "/mobileApply/serviceCenter";
    public static final String SESSION_INFO_URL = IPCONFIG + "/mobileApply/sessionInfo";
    public static final String SN_URL = IPCONFIG + "/mobileApply/sn";
    public static final String SN_INFO_URL = IPCONFIG + "/mobileApply/snInfo";
    public static final String SUB_DEPT_URL = IPCONFIG + "/mobileApply/subDept";
    /**
     * Builds /mobileApply/submitPaiche.
     */
    public static final String SUBMIT_ORDER_URL = IPCONFIG + "/mobileApply/submitPaiche";
    public static final String TASK_TYPE_URL = IPCONFIG + "/mobileApply/taskType";
    public static final String TASK_TYPES_URL = IPCONFIG + "/mobileApply/taskTypes";
    /**
     * This name and the next three build the toUpdateApply URL, while ORDER_DETAIL_URL at the top
     * of the block builds applyDetail. The two similar-sounding detail names reach different
     * endpoints.
     */
    public static final String APPLY_DETAIL_API = IPCONFIG + "/mobileApply/toUpdateApply";
    public static final String APPLY_DETAIL_URL = IPCONFIG + "/mobileApply/toUpdateApply";
    public static final String SERIAL_DETAIL_URL = IPCONFIG + "/mobileApply/toUpdateApply";
    public static final String applyDetailUrl = IPCONFIG + "/mobileApply/toUpdateApply";
    public static final String USER_BY_SN_URL = IPCONFIG + "/mobileApply/userBySn";
    public static final String USER_CAR_INFO_URL = IPCONFIG + "/mobileApply/userCarInfo";
    public static final String USER_INFO_URL = IPCONFIG + "/mobileApply/userInfo";
    public static final String ZHUANCHE_DRIVERS_URL = IPCONFIG + "/mobileApply/zhuancheDrivers";

    // ---------- 班车/公交 (/mobileBus) ----------
    public static final String ROUTE_URL = IPCONFIG + "/mobileBus/route";
    public static final String SCHEDULED_BUS_LIST_URL = IPCONFIG + "/mobileBus/scheduledBusList";
    public static final String BUS_LIST_URL = IPCONFIG + "/mobileBus/searchBusList";
    public static final String BUS_DETAIL_URL = IPCONFIG + "/mobileBus/searchBusPosition";
    /**
     * Same searchBusPosition URL as BUS_DETAIL_URL.
     */
    public static final String BUS_LOCATION_URL = IPCONFIG + "/mobileBus/searchBusPosition";

    // ---------- 车辆状态 (/mobileCarStatus) ----------
    public static final String CAR_STATUS_URL = IPCONFIG + "/mobileCarStatus/searchCarInfo";
    /**
     * Same searchCarInfo URL as CAR_STATUS_URL.
     */
    public static final String carStatusUrl = IPCONFIG + "/mobileCarStatus/searchCarInfo";

    // ---------- 调度 (/mobileDeploy) ----------
    public static final String CAR_LEVEL_URL = IPCONFIG + "/mobileDeploy/carLevel";
    public static final String CAR_TASK_URL = IPCONFIG + "/mobileDeploy/carTask";
    public static final String CAR_TRANSFER_URL = IPCONFIG + "/mobileDeploy/carTransfer";

    // ---------- 司机状态 (/mobileDriverStatus) ----------
    public static final String ALL_DRIVERS_URL = IPCONFIG + "/mobileDriverStatus/allDrivers";
    public static final String ORDER_PROGRESS_URL = IPCONFIG + "/mobileDriverStatus/orderProgress";
    public static final String HISTORY_TASK_URL = IPCONFIG + "/mobileDriverStatus/searchDriverHistoryTask";
    public static final String DRIVER_STATUS_URL = IPCONFIG + "/mobileDriverStatus/searchDriverInfo";
    /**
     * Builds searchDriverTaskForDiaodu, a path separate from searchDriverInfo above.
     */
    public static final String DRIVER_TASK_URL = IPCONFIG + "/mobileDriverStatus/searchDriverTaskForDiaodu";

    // ---------- 积分 (/mobileJifen) ----------
    public static final String DRIVER_SCORE_LIST = IPCONFIG + "/mobileJifen/reqJifenLog";

    // ---------- 消息 (/mobileMessageinfor) ----------
    public static final String MESSAGE_LIST_URL = IPCONFIG + "/mobileMessageinfor/getToUserMessageList";
    // 未读消息条数 (首页消息角标)
    public static final String MESSAGE_COUNT_URL = IPCONFIG + "/mobileMessageinfor/getNoReadCount";

    // ---------- 密码 (/mobileModifypass) ----------
    public static final String MODIFY_PASSWORD_URL = IPCONFIG + "/mobileModifypass/doAdd";

    // ---------- 任务执行与绑车 (/mobileMyCarUse) ----------
    public static final String BIND_CAR_URL = IPCONFIG + "/mobileMyCarUse/bindCar";
    /**
     * Binding, querying and unbinding are three separate paths under /mobileMyCarUse.
     */
    public static final String QUERY_BOUND_CAR_URL = IPCONFIG + "/mobileMyCarUse/queryBindCar";
    public static final String UNBIND_CAR_URL = IPCONFIG + "/mobileMyCarUse/unbindCar";

    // ---------- 订单 (/mobileOrder) ----------
    public static final String COMPLETE_ORDER_URL = IPCONFIG + "/mobileOrder/completeOrder";
    public static final String SEARCH_ORDER_URL = IPCONFIG + "/mobileOrder/searchOrder";
    /**
     * useRecord and its Complete, Deal and Run forms are four distinct paths, each with its own
     * constant.
     */
    public static final String USE_RECORD_URL = IPCONFIG + "/mobileOrder/useRecord";
    public static final String USE_RECORD_COMPLETE_URL = IPCONFIG + "/mobileOrder/useRecordComplete";
    public static final String USE_RECORD_DEAL_URL = IPCONFIG + "/mobileOrder/useRecordDeal";
    public static final String USE_RECORD_RUN_URL = IPCONFIG + "/mobileOrder/useRecordRun";

    // ---------- 评价 (/mobilePJ) ----------
    public static final String evaluationSubmitUrl = IPCONFIG + "/mobilePJ/doYCPJ";
    /**
     * Loads from obtainPJ, while evaluationSubmitUrl targets doYCPJ under the same /mobilePJ
     * prefix.
     */
    public static final String evaluationLoadUrl = IPCONFIG + "/mobilePJ/obtainPJ";

    // ---------- 城市 (/MobilePosition) ----------
    public static final String RENT_CITY_LIST = IPCONFIG + "/MobilePosition/searchAreaInfo";

    // ---------- 车辆位置 (/mobilePosition) ----------
    public static final String CAR_TRACE = IPCONFIG + "/mobilePosition/searchApplyCarLine";

    // ---------- 私务出行 (/mobilePrivate) ----------
    public static final String STORE_LIST_URL = IPCONFIG + "/mobilePrivate/storeList";

    // ---------- 租赁与结算 (/mobileRent) ----------
    public static final String CAR_IN_COST_URL = IPCONFIG + "/mobileRent/carInCost";
    public static final String COST_LIST_URL = IPCONFIG + "/mobileRent/costList";
    public static final String JIESUAN_LEA_COMPANY_URL = IPCONFIG + "/mobileRent/jiesuanLeaCompany";
    public static final String LEA_COMPANY_COST_URL = IPCONFIG + "/mobileRent/leaCompanyCost";
    public static final String LEASE_COMPANY_LIST = IPCONFIG + "/mobileRent/searchCooperate";
    /**
     * Same searchCooperate URL as LEASE_COMPANY_LIST.
     */
    public static final String RENT_COMPANY_LIST_URL = IPCONFIG + "/mobileRent/searchCooperate";

}
