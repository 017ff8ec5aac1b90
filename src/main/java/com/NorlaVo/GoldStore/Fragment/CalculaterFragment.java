/*
 * Converts a weight in grams into a price for each of the 18, 21, 22 and 24 caliber entries, using
 * per-gram prices fetched from the server. The four price fields start at 0.0 and are replaced
 * when a successful GoldPrices reply arrives. Both the reply handler and the text watcher multiply
 * those fields by the grams and append the dinar string. The last valid grams entry is saved
 * through SharedPrefManager and put back into the field when the view is next created.
 */
package com.NorlaVo.GoldStore.Fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.NorlaVo.GoldStore.R;
import com.NorlaVo.GoldStore.Web.WebRequestOkHttp3;
import com.NorlaVo.GoldStore.utilities.ActivityHelper;
import com.NorlaVo.GoldStore.utilities.BaseFragment;
import com.NorlaVo.GoldStore.utilities.SharedPrefManager;
import com.NorlaVo.GoldStore.views.MyEditText;
import com.NorlaVo.GoldStore.views.MyTextView;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class CalculaterFragment extends BaseFragment {

    View mRootView;
    MyEditText no_of_grams;
    MyTextView c18;
    MyTextView c21;
    MyTextView c22;
    MyTextView c24;
    MyTextView last_update;


    /**
     * Per-gram prices shared by the watcher and the reply handler. Until a reply sets them, any
     * typed amount shows "0" for every caliber.
     */
    Double caliber_18 = 0.0;
    Double caliber_21 = 0.0;
    Double caliber_22 = 0.0;
    Double caliber_24 = 0.0;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.fragment_calculater, container, false);
        init();

        return mRootView;
    }


    private void init() {
        no_of_grams = mRootView.findViewById(R.id.no_of_grams);
        c21 = mRootView.findViewById(R.id.c21);
        c22 = mRootView.findViewById(R.id.c22);
        c24 = mRootView.findViewById(R.id.c24);
        c18 = mRootView.findViewById(R.id.c18);

        last_update = mRootView.findViewById(R.id.last_update);

        // The saved grams are restored before the watcher is attached, so restoring neither
        // recalculates nor saves again.
        if (SharedPrefManager.getInstance(getActivity()).getGrams() != null) {
            no_of_grams.setText(SharedPrefManager.getInstance(getActivity()).getGrams());

        }
        no_of_grams.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // An empty field, or a lone "." before ".5", leaves the previous totals on screen and saves nothing.
                if (!no_of_grams.getText().toString().isEmpty() && !no_of_grams.getText().toString().equals(".")) {
                    // Double.valueOf accepts forms like "2.5" or "3.". For example, with
                    // caliber_21 at 20.5 and "3" entered, c21 shows "61.5" followed by the dinar
                    // text.
                    Double gram = Double.valueOf(no_of_grams.getText().toString());

                    // "#.##" keeps at most two fraction digits and drops trailing zeros, so 10.0
                    // prints as "10".
                    DecimalFormat df = new DecimalFormat("#.##");
                    c18.setText((df.format((caliber_18 * gram))) + " " + getResources().getString(R.string.dinar));
                    c21.setText(df.format((caliber_21 * gram)) + " " + getResources().getString(R.string.dinar));
                    c22.setText(df.format((caliber_22 * gram)) + " " + getResources().getString(R.string.dinar));
                    c24.setText(df.format((caliber_24 * gram)) + " " + getResources().getString(R.string.dinar));
                    // Saved on every accepted change, so the stored value tracks the field as the
                    // user types.
                    SharedPrefManager.getInstance(getActivity()).setGrams(no_of_grams.getText().toString());
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // The price request starts after the watcher is set up. Its reply recalculates on its own,
        // so the order does not affect the totals.
        getPrice();

    }

    private void getPrice() {
        String url = "https://store-api.example/api/goldPrices";
        new WebRequestOkHttp3(this, url, null, ActivityHelper.Tags.GoldPrices, ActivityHelper.RequestType.Get);
    }

    @Override
    public void onCallBackResult(final JSONObject Result, final ActivityHelper.Tags tags) {
        // The views are updated on the main thread whichever thread delivered the reply.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    if (Result == null) {
                        return;
                    }
                    if (tags == ActivityHelper.Tags.GoldPrices) {


                        Boolean status = Result.has("status") ? Result.getBoolean("status") : false;
                        JSONObject data = Result.has("data") ? Result.getJSONObject("data") : new JSONObject("{}");
                        // Prices are shown for the entered grams, or for one gram when the field is empty
                        Double gram=1.0;
                        // Text that Double.valueOf cannot parse, such as ".", throws here. The
                        // catch below then skips the whole update, including the new prices.
                        if (!no_of_grams.getText().toString().isEmpty()) {
                                gram = Double.valueOf(no_of_grams.getText().toString());
                        }

                        if (status) {

                            // A missing key sets that caliber's price to 0.0, and its line then
                            // shows "0".
                            caliber_18 = data.has("caliber_18") ?  data.getDouble("caliber_18") : 0.0;
                            caliber_21 = data.has("caliber_21") ? data.getDouble("caliber_21") : 0.0;
                            caliber_22 = data.has("caliber_22") ? data.getDouble("caliber_22") : 0.0;
                            caliber_24 = data.has("caliber_24") ? data.getDouble("caliber_24") : 0.0;
                            // updated_at is shown exactly as received, with no parsing or
                            // formatting.
                            String updated_at = data.has("updated_at") ? data.getString("updated_at") : "";

                            DecimalFormat df = new DecimalFormat("#.##");
                            // Recalculated here because the watcher runs only on edits. Otherwise,
                            // restored grams would keep showing the totals computed with zero
                            // prices.
                            c18.setText((df.format((caliber_18 * gram))) + " " + getResources().getString(R.string.dinar));
                            c21.setText(df.format((caliber_21 * gram)) + " " + getResources().getString(R.string.dinar));
                            c22.setText(df.format((caliber_22 * gram)) + " " + getResources().getString(R.string.dinar));
                            c24.setText(df.format((caliber_24 * gram)) + " " + getResources().getString(R.string.dinar));

                            // The label resource and the server timestamp are joined with a single
                            // space.
                            last_update.setText(getResources().getString(R.string.last_update) + " " + updated_at);
                        }


                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }
}
