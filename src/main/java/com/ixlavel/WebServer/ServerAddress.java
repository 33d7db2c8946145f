/*
 * Gathers the backend endpoint URLs as static strings, each built by joining the root URL with a
 * script path. Most of them go to a single process.php script and pick the operation through an
 * action query parameter.
 */
package com.ixlavel.WebServer;

public class ServerAddress {
    /**
     * Every URL below is built from this root, so changing it moves all endpoints at once. It ends
     * in a slash, so the paths are joined without one.
     */
    public static final String ROOT_URL = "https://backend.example/Admin/";
    /**
     * Action URLs already carry a query string, so any further GET parameter has to be added with
     * an ampersand, not a question mark. For example, this one expands to the root followed by
     * process.php?action=fetch_car_detail.
     */
    public static final String RateCardURL = ROOT_URL+"process.php?action=fetch_car_detail";
    public static final String fetchBalanceURL = ROOT_URL+"process.php?action=fetch_balance";
    public static final String DriverLoginURL = ROOT_URL+"process.php?action=driver_login";
    /**
     * A separate SMS script under its own folder, not a process.php action.
     */
    public static final String twiliosmsURL = ROOT_URL+"twiliosms/smstest.php";
    public static final String DriverRegisterURL = ROOT_URL+"process.php?action=driver_signup";
    public static final String DriverPercentageURL = ROOT_URL+"process.php?action=driver_percentage";
    public static final String DriverPerDayEarningURL = ROOT_URL+"process.php?action=driver_perday_ride_earning";
    public static final String DriverPerWeekEarningURL = ROOT_URL+"process.php?action=driver_perweekearning";
    public static final String DriverPerMonthEarningURL = ROOT_URL+"process.php?action=driver_permonthearning";
    public static final String DriverTotalEarningURL = ROOT_URL+"process.php?action=driver_totalearning";
    public static final String FutureBookingsURL = ROOT_URL+"process.php?action=driver_future_bookings";
    public static final String InsertTripHistoryURL = ROOT_URL+"process.php?action=insert_trip_history";
    public static final String DriverLastRideURL = ROOT_URL+"process.php?action=fetch_lastuser_completeride";
    public static final String deleteBookingsURL = ROOT_URL+"process.php?action=delete_bookings";
    public static final String FetchRatingDetailURL = ROOT_URL+"process.php?action=fetch_rating_detail";
    public static final String FetchAcceptRideURL = ROOT_URL+"process.php?action=fetch_accepted_ride";
    public static final String DriverDocumentsURL = ROOT_URL+"process.php?action=driver_documents";
    public static final String CancelRideDriverURL = ROOT_URL+"process.php?action=cancelBookingDriver";
    public static final String DriverLogoutURL = ROOT_URL+"process.php?action=update_driver_login_status";
    public static final String EmergencyHelpURL = ROOT_URL+"process.php?action=emergency_help";
    public static final String UpdateDriverLatLongURL = ROOT_URL+"process.php?action=update_driver_latlong";
    public static final String UpdateDeviceIdURL = ROOT_URL+"process.php?action=update_driverdevice_id";
            /**
             * From here on the fields are not final, so they can be reassigned at runtime. They
             * are still built once, when the class is initialized.
             */
            public static String UpdateDriverProfileURL = ROOT_URL+"process.php?action=update_driver_profile";
            public static String FetchDriverDetailURL = ROOT_URL+"process.php?action=fetch_driver_detail";
    public static String DriverRideStatusURL = ROOT_URL+"process.php?action=driver_ride_status";
            public static String AdminLogoutURL = ROOT_URL+"process.php?action=driver_logout";
            public static String DriverAdminStatusURL = ROOT_URL+"process.php?action=driver_admin_status";
            public static String NotifyUserURL = ROOT_URL+"process.php?action=notify_user";
            /**
             * These three notification endpoints are stand-alone scripts at the root, not
             * process.php actions. CancelAcceptedRide posts its cancellation to the cancel-request
             * script.
             */
            public static String ConfirmNotificationURL = ROOT_URL+"confirm_notification.php";
            public static String CancleReqNotificationURL = ROOT_URL+"cancle_req_notification.php";
            public static String EndRideNotificationURL = ROOT_URL+"end_ride_notification.php";
}
