/*
 * Declares the two HTTP endpoints that Retrofit implements and the Gson models for their JSON
 * replies. Gson fills fields by name, so fields such as app_alive or fi_fi must match the JSON
 * keys exactly.
 */
package fi.caltetra.network;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ServerEndpointInterface {
    @GET("app_switch/app_switch.json")
    Call<AppSwitchStatus> getAppSwitchStatus();

    /**
     * Sends lang, lat and lng as URL query parameters of a POST with no body, resolved relative to
     * the base URL.
     */
    @POST("api.php?action=add")
    Call<AddPOIResponse> addPOI(@Query("lang") String lang, @Query("lat") String lat, @Query("lng") String lng);

    class AppSwitchStatus {
        private boolean app_alive;
        private AppSwitchOffLinks links;

        public boolean isApp_alive() {
            return app_alive;
        }

        public AppSwitchOffLinks getLinks() {
            return links;
        }
    }

    /**
     * Holds one string per locale key plus a fallback. Any key missing from the JSON stays null.
     */
    class AppSwitchOffLinks {
        private String fi_fi;
        private String sv_fi;
        private String sv_se;
        private String nn_no;
        private String nb_no;
        private String fallback;

        public String getFi_fi() {
            return fi_fi;
        }

        public String getSv_fi() {
            return sv_fi;
        }

        public String getSv_se() {
            return sv_se;
        }

        public String getNn_no() {
            return nn_no;
        }

        public String getNb_no() {
            return nb_no;
        }

        public String getFallback() {
            return fallback;
        }
    }

    class AddPOIResponse {
        private boolean ok;
        private boolean added;
    }
}
