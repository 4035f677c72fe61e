/*
 * Holds every server endpoint as a full URL, built by appending a path to BASE_URL. All fields are
 * public, static and not final, so any code can reassign them. The strings are concatenated once,
 * in declaration order, when the class initialises, which is why BASE_URL has to come first.
 */
package api;

/**
 * The server's addresses. BASE_URL comes from the system property "api.base" and defaults to
 * a server on this machine.
 */
public class ApiUrls {

    /**
     * The property is read only once, at class initialisation. Setting it later has no effect
     * unless BASE_URL and every URL after it are reassigned.
     */
    public static String BASE_URL = System.getProperty("api.base", "http://127.0.0.1:18080");

    /**
     * Each URL keeps the BASE_URL it saw at class initialisation, so assigning BASE_URL afterwards
     * leaves these strings unchanged.
     */
    public static String AUTH_CODE_URL = BASE_URL + "/api/auth_code";
    public static String BIND_CAR = BASE_URL + "/api/bind_car";
    /**
     * Same path as BIND_CAR, so the two names give identical URLs.
     */
    public static String BIND_DEVICE_URL = BASE_URL + "/api/bind_car";
    public static String BIND_URL = BASE_URL + "/api/bind";
    public static String BOUND_CAR_INFO = BASE_URL + "/api/bound_car_info";
    /**
     * CAR_LIST_URL and EQUIPMENT_LIST both end in /api/equipment_list.
     */
    public static String CAR_LIST_URL = BASE_URL + "/api/equipment_list";
    public static String CAR_MODEL = BASE_URL + "/api/car_model";
    public static String CHANGE_OWNER_URL = BASE_URL + "/api/change_owner";
    public static String CHECK_AUTH = BASE_URL + "/api/check_auth";
    public static String CHECK_BIND_URL = BASE_URL + "/api/check_bind";
    public static String CHECK_PHONE = BASE_URL + "/api/check_phone";
    public static String COMMON_PROBLEM_URL = BASE_URL + "/api/common_problem";
    public static String CONNECT_LIST_URL = BASE_URL + "/api/connect_list";
    public static String DELETE_DRIVER_URL = BASE_URL + "/api/delete_driver";
    public static String DEVICE_INFO_URL = BASE_URL + "/api/device_info";
    public static String DEVICE_STATE = BASE_URL + "/api/device_state";
    public static String EQUIPMENT_LIST = BASE_URL + "/api/equipment_list";
    public static String FAULT_REPORT = BASE_URL + "/api/fault_report";
    public static String GPS_DEVICE = BASE_URL + "/api/gps_device";
    public static String GPS_VERSION_URL = BASE_URL + "/api/gps_version";
    /**
     * INSTRUCT_URL and SEND_INSTRUCT share /api/send_instruct.
     */
    public static String INSTRUCT_URL = BASE_URL + "/api/send_instruct";
    public static String LOGIN_URL = BASE_URL + "/api/login";
    public static String LOGOUT_URL = BASE_URL + "/api/logout";
    public static String MODIFY_KEY_URL = BASE_URL + "/api/modify_key";
    public static String ORDER_ALIPAY = BASE_URL + "/api/order_alipay";
    public static String ORDER_WECHAT = BASE_URL + "/api/order_wechat";
    public static String PAY_INFO_URL = BASE_URL + "/api/pay_info";
    public static String RENAME_DEVICE = BASE_URL + "/api/rename_device";
    public static String REVERSE_GEOCODE = BASE_URL + "/api/reverse_geocode";
    /**
     * Shares /api/car_model with CAR_MODEL.
     */
    public static String SAVE_CAR_MODEL_URL = BASE_URL + "/api/car_model";
    public static String SEND_CODE_URL = BASE_URL + "/api/send_code";
    public static String SEND_INSTRUCT = BASE_URL + "/api/send_instruct";
    public static String SERVICE_TIME_URL = BASE_URL + "/api/service_time";
    public static String TEST_LOGIN_URL = BASE_URL + "/api/test_login";
    public static String TRACK_LIST = BASE_URL + "/api/track_list";
    public static String UNBIND_BLUETOOTH = BASE_URL + "/api/unbind_bluetooth";
    public static String UNBIND_GPS = BASE_URL + "/api/unbind_gps";
    public static String UNBIND_REMOTE_CAR = BASE_URL + "/api/unbind_remote_car";
    /**
     * Same path as UNBIND_GPS.
     */
    public static String UNBIND_URL = BASE_URL + "/api/unbind_gps";
    /**
     * Same path as RENAME_DEVICE.
     */
    public static String UPDATE_DEVICE_NAME_URL = BASE_URL + "/api/rename_device";
    public static String UPDATE_NICK_NAME_URL = BASE_URL + "/api/update_nick_name";
    public static String UPDATE_USER_INFO_URL = BASE_URL + "/api/update_user_info";
    public static String UPGRADE_URL = BASE_URL + "/api/upgrade";
    public static String UPLOAD_HEAD_PICTURE_URL = BASE_URL + "/api/upload_head_picture";
    public static String UPLOAD_PICTURE = BASE_URL + "/api/upload_picture";
    public static String USER_INFO_URL = BASE_URL + "/api/user_info";
    public static String VERIFY_CODE_URL = BASE_URL + "/api/verify_code";
    public static String WECHAT_LOGIN = BASE_URL + "/api/wechat_login";
    /**
     * The last three names use lower camel case but are built exactly like the others.
     */
    public static String carBrandUrl = BASE_URL + "/api/car_brand";
    public static String changeSessionUrl = BASE_URL + "/api/change_session";
    public static String softwareVersionUrl = BASE_URL + "/api/software_version";
}
