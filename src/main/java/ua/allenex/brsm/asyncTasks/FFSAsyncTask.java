/*
 * Synchronises the local station table with the server while an animated dialog is shown. The main
 * task fetches the full station list. ParseFFS compares it with the stored ids and update dates,
 * deleting stations the server no longer lists and queuing ids that are new or changed.
 * ToPostUpdateFFS asks the server for full data on just the queued ids, and ParseUpdatedFFS
 * updates or inserts each returned station. Each stage starts the next from its onPostExecute,
 * sharing sqliteDB, ffsListForUpdate, respCode and mException; where the callback is set, the
 * chain ends by hiding the dialog and calling onComplete(null) whatever the outcome.
 */
package ua.allenex.brsm.asyncTasks;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import ua.allenex.brsm.R;
import ua.allenex.brsm.db.ExternalFFSDbOpenHelper;
import ua.allenex.brsm.jsonparse.DataParserUpdatedFfsAPI;
import ua.allenex.brsm.jsonparse.DataParserVerificationFfsAPI;
import ua.allenex.brsm.models.FFSDBItem;
import ua.allenex.brsm.network.RestClient;
import ua.allenex.brsm.utils.OnEventListener;

public class FFSAsyncTask extends AsyncTask<String, Void, String> {

    private final String LOG_TAG = "myLogs";

    private OnEventListener<String> mCallBack;
    private Context mContext;
    private Dialog dialog;
    private Exception mException;

    private Integer respCode;

    ExternalFFSDbOpenHelper sqliteDB;
    ArrayList<FFSDBItem> ffsListForUpdate;

    public FFSAsyncTask(Context context, OnEventListener callBack) {
        mCallBack = callBack;
        mContext = context;
        // The database is opened once here and used by every later stage of the chain.
        sqliteDB = new ExternalFFSDbOpenHelper(mContext);
        sqliteDB.openDataBase();

        // Collects the ids that need fresh data from the server, each as an FFSDBItem holding only
        // its id. ParseFFS fills it and ToPostUpdateFFS reads it.
        ffsListForUpdate = new ArrayList<>();
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            RestClient.Execute("GET", null, "Mobile/get_all_ffs", mContext, null, false);
            respCode = RestClient.getResponseCode();
            return RestClient.getResponse();
        } catch (Exception e) {
            mException = e;
            return null;
        }
    }

    ParseFFS parseFFS;
    ParseUpdatedFFS parseUpdatedFFS;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        showLoading();
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        if (mCallBack != null) {
            if (mException == null) {
                // Only a 200 reply with a body moves on to parsing. Anything else hides the dialog
                // and ends the chain.
                if (respCode == 200 && response != null) {
                    parseFFS = new ParseFFS();
                    parseFFS.execute(response);
                } else {
                    Log.d(LOG_TAG, mContext.getString(R.string.network_connection_null_result));
                    hideLoading();
                    mCallBack.onComplete(null);
                }
            } else {
                hideLoading();
                mCallBack.onComplete(null);
            }
        }
    }

    private void showLoading(){

        // A new dialog is built only when none is showing, so repeated calls do not stack dialogs.
        if (dialog == null || !dialog.isShowing()) {

            dialog = new Dialog (mContext, android.R.style.Theme_Dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater=(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v=inflater.inflate(R.layout.progress, null);

            ImageView image = v.findViewById(R.id.progresDialAnim);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            image.setBackgroundResource(R.drawable.catanimation);

            dialog.setContentView(v);
            // The back key can dismiss the dialog but a touch outside it cannot. No cancel
            // listener is set, so dismissing it leaves the tasks running.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.color_drawable_1));
            dialog.show();
            // The frame animation is started after show(), once the image belongs to a displayed
            // window.
            AnimationDrawable frameAnimation = (AnimationDrawable) image.getBackground();
            frameAnimation.start();
        }
    }

    private void hideLoading(){

        if(dialog != null && dialog.isShowing() ){
            dialog.dismiss();
        }
    }

    private class ParseFFS extends AsyncTask<String, Integer, ArrayList<FFSDBItem>> {

        @Override
        protected ArrayList<FFSDBItem> doInBackground(String... jsonData) {
            ArrayList<FFSDBItem> arrayList = null;
            try {
                // A parse error is only logged and arrayList stays null. onPostExecute then skips
                // the comparison, so nothing is deleted or queued.
                JSONArray stationsJson = new JSONArray(jsonData[0]);
                DataParserVerificationFfsAPI parser = new DataParserVerificationFfsAPI();
                arrayList = parser.parse(stationsJson);
                Log.d("ParserTask", "Executing routes");
            } catch (Exception e) {
                Log.d("ParserTask", "ParserTask result = " + e.toString());
                e.printStackTrace();
            }
            return arrayList;
        }

        @Override
        protected void onPostExecute(ArrayList<FFSDBItem> result) {
            super.onPostExecute(result);
            ArrayList<FFSDBItem> localFfsList = new ArrayList<>();
            // The id and date columns are read separately and matched by index. They must come
            // back in the same row order for each id to pair with its own date.
            int[] ffsId = sqliteDB.getAllintValuesFromColumn("ffs_id");
            String[] ffsUpdateDate = sqliteDB.getAllStringValuesFromColumn("update_date");

            if (result != null) {

                localFfsList.addAll(result);

                List<Integer> deletedFfs = new ArrayList<>();

                // First pass, over each stored id: an id missing from the server list is marked
                // for deletion, and one present with a different update date is queued. Example:
                // stored ids 1, 2, 3 and server ids 2, 3, 4, with station 3's date changed,
                // deletes 1 and queues 3.
                for (int i = 0; i < ffsId.length; i++) {
                    boolean deleteThisFfs = true;
                    for (int j = 0; j < localFfsList.size(); j++) {
                        if (localFfsList.get(j).getFfs_id() == ffsId[i]) {
                            deleteThisFfs = false;
                            if (!localFfsList.get(j).getUpdateDate().equals(ffsUpdateDate[i])) {
                                FFSDBItem tmpFFSDBItem = new FFSDBItem();
                                tmpFFSDBItem.setFfs_id(localFfsList.get(j).getFfs_id());
                                ffsListForUpdate.add(tmpFFSDBItem);
                            }
                        }
                    }
                    if (deleteThisFfs) {
                        deletedFfs.add(ffsId[i]);
                    }
                }

                // Second pass queues every server id that is not stored locally. In the example
                // this adds 4, giving a queue of 3 and 4.
                for (int i = 0; i < localFfsList.size(); i++) {
                    boolean addThisFfs = true;
                    for (int j = 0; j < ffsId.length; j++) {
                        if (localFfsList.get(i).getFfs_id() == ffsId[j]) {
                            addThisFfs = false;
                        }
                    }
                    if (addThisFfs) {
                        FFSDBItem tmpFFSDBItem = new FFSDBItem();
                        tmpFFSDBItem.setFfs_id(localFfsList.get(i).getFfs_id());
                        ffsListForUpdate.add(tmpFFSDBItem);
                    }
                }

                // Deletions run only after both passes, and only when the server list parsed.
                for (int i = 0; i < deletedFfs.size(); i++) {
                    sqliteDB.deleteFfs(deletedFfs.get(i));
                }
            }

            // An empty queue ends the chain here without a second request. Otherwise the queued
            // ids are sent to the server.
            if (!ffsListForUpdate.isEmpty()) {
                toPostUpdateFFS = new ToPostUpdateFFS();
                toPostUpdateFFS.execute();
            } else {
                hideLoading();
                mCallBack.onComplete(null);
            }
        }
    }

    ToPostUpdateFFS toPostUpdateFFS;

    private class ToPostUpdateFFS extends AsyncTask<URL, Void, String> {

        @Override
        protected String doInBackground(URL... params) {
            try {
                String jsonArrayFfsIdForUpdate = "";
                String body;
                // Builds a JSON array of bare ids, with commas between them and none after the
                // last. A queue of 3 and 4 becomes the body [3,4].
                for (int i = 0; i < ffsListForUpdate.size(); i++) {
                    if (i == ffsListForUpdate.size() - 1) {
                        jsonArrayFfsIdForUpdate = jsonArrayFfsIdForUpdate + ffsListForUpdate.get(i).getFfs_id();
                    } else {
                        jsonArrayFfsIdForUpdate = jsonArrayFfsIdForUpdate + ffsListForUpdate.get(i).getFfs_id() + ",";
                    }
                }
                body = "[" + jsonArrayFfsIdForUpdate + "]";
                RestClient.Execute("POST", body, "Mobile/get_updated_ffs", mContext, null, false);
                Log.d(LOG_TAG, "FfsForUpdate body-> " + body);
                respCode = RestClient.getResponseCode();
                return RestClient.getResponse();
            } catch (Exception e) {
                mException = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (mCallBack != null) {
                if (mException == null) {
                    // As in the first request, only a 200 reply with a body is parsed. Otherwise
                    // the dialog is hidden and the chain ends.
                    if (respCode == 200 && response != null) {
                        parseUpdatedFFS = new ParseUpdatedFFS();
                        parseUpdatedFFS.execute(response);
                    } else {
                        Log.d(LOG_TAG, mContext.getString(R.string.network_connection_null_result));
                        hideLoading();
                        mCallBack.onComplete(null);
                        return;
                    }
                } else {
                    hideLoading();
                    mCallBack.onComplete(null);
                }
            }
        }
    }

    private class ParseUpdatedFFS extends AsyncTask<String, Integer, ArrayList<FFSDBItem>> {

        @Override
        protected ArrayList<FFSDBItem> doInBackground(String... jsonData) {
            ArrayList<FFSDBItem> arrayList = null;
            try {
                JSONArray stationsJson = new JSONArray(jsonData[0]);
                DataParserUpdatedFfsAPI parser = new DataParserUpdatedFfsAPI();
                arrayList = parser.parse(stationsJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return arrayList;
        }

        @Override
        protected void onPostExecute(ArrayList<FFSDBItem> result) {
            super.onPostExecute(result);
            if (result != null) {

                for (int i = 0; i < result.size(); i++) {
                    // Each station is handled in its own try block, so a failing station is logged
                    // and the rest are still applied.
                    try {
                        Log.d(LOG_TAG, "sqliteDB.updatedFFS id = " + result.get(i).getFfs_id() + " XY = " + result.get(i).getLatitude() + ", " + result.get(i).getLongitude());
                        // When updatedFFS returns false the station is inserted instead. This is
                        // how ids queued as new end up in the table.
                        if (!sqliteDB.updatedFFS(result.get(i).getFfs_id(), result.get(i))) {
                            Log.d(LOG_TAG, "sqliteDB.addFFS id = " + result.get(i).getFfs_id() + " XY = " + result.get(i).getLatitude() + ", " + result.get(i).getLongitude());
                            sqliteDB.addFFS(result.get(i));
                        }
                    } catch (Exception e) {
                        Log.d(LOG_TAG, "ParseUpdatedFFS Exception e = " + e.getMessage());
                    }
                }
                hideLoading();
                mCallBack.onComplete(null);
            } else {
                // A reply that failed to parse writes nothing, but still closes the dialog and
                // completes.
                Log.d(LOG_TAG, mContext.getString(R.string.network_connection_null_result));
                hideLoading();
                mCallBack.onComplete(null);
            }
        }
    }
}
