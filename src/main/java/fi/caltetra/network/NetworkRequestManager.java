/*
 * Sends point-of-interest additions and reads the app kill-switch status over HTTP with Retrofit
 * and Gson. Each public call builds a fresh Retrofit service for its base URL and enqueues the
 * request, so it runs asynchronously and the method returns at once. A POI addition carries the
 * coordinates and a language code taken from the application's selected country, and its callback
 * only logs the outcome. The kill-switch status goes to the caller's own callback.
 */
package fi.caltetra.network;

import android.util.Log;

import fi.caltetra.childgps.MyApplication;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetworkRequestManager {

    /**
     * Both base URLs can be overridden through system properties. Retrofit needs a base URL that
     * ends in '/', and each default does.
     */
    private static final String KILL_SWITCH_SERVER_URL = System.getProperty("KILL_SWITCH_SERVER_URL", "https://storage.example/app/production/");
    private static final String POI_SERVER_URL = System.getProperty("POI_SERVER_URL", "https://poi-server.example/api/");
    private static final String TAG = "MyActivityMain";

    public static void addPOItoServer(double latitude, double longitude) {
        ServerEndpointInterface service = buildRetrofitService(POI_SERVER_URL);
        // Coordinates are sent as decimal strings; for example, 60.17 becomes "60.17".
        Call<ServerEndpointInterface.AddPOIResponse> call = service.addPOI(getSelectedCountry(),
                String.valueOf(latitude), String.valueOf(longitude));
        call.enqueue(new Callback<ServerEndpointInterface.AddPOIResponse>() {
            @Override
            public void onResponse(Call<ServerEndpointInterface.AddPOIResponse> call, Response<ServerEndpointInterface.AddPOIResponse> response) {
                if (response.isSuccessful()) {
                    Log.i(TAG, "onResponse (Success): POI added to server!");
                } else {
                    // A non-2xx HTTP status arrives here, not in onFailure, which receives only
                    // transport or conversion errors.
                    Log.e(TAG, "onResponse: FAILED! HTTP " + response.code());
                }
            }

            @Override
            public void onFailure(Call<ServerEndpointInterface.AddPOIResponse> call, Throwable t) {
                Log.e(TAG, "onFailure: FAILED!", t);
            }
        });
    }

    public static void updateAppKillSwitchStatus(Callback<ServerEndpointInterface.AppSwitchStatus> callBackHandler) {
        ServerEndpointInterface service = buildRetrofitService(KILL_SWITCH_SERVER_URL);
        Call<ServerEndpointInterface.AppSwitchStatus> call = service.getAppSwitchStatus();
        call.enqueue(callBackHandler);
    }

    private static String getSelectedCountry() {
        MyApplication.MyCountry country = MyApplication.getInstance().getCountry();
        // Maps FI to "fi", SV to "se" and NO to "no". Any other country, including null, falls
        // back to "en".
        return (country == MyApplication.MyCountry.FI) ? "fi" : (country == MyApplication.MyCountry.SV) ? "se" : (country == MyApplication.MyCountry.NO) ? "no" : "en";
    }

    private static ServerEndpointInterface buildRetrofitService(String serverURL) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(serverURL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(ServerEndpointInterface.class);
    }
}
