/*
 * Shows the app version and release date, closes on the back control, and on "check update" runs
 * UpdateCheckTask. The task downloads the app's Play Store page with Jsoup, scrapes the text
 * beside the "Current Version" label, and compares it with the hard-coded "1.0.0". A different
 * value opens a dialog offering to open the store; a match, a missing label or any error shows the
 * no-update toast. A loading dialog covers the request.
 */
package com.nh.tadu.setting;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.nh.LoadingDialog;
import com.nh.tadu.BaseActivity;
import com.nh.tadu.R;
import com.nh.tadu.utils.TaskHelper;
import com.nh.tadu.utils.ToastHelper;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class InfoActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        TextView versionTv = findViewById(R.id.tv_version);
        TextView releaseDateTv = findViewById(R.id.tv_release_date);

        // The displayed "1.0.0(3)" and the "1.0.0" compared and shown in onPostExecute are
        // separate literals, so a version change must update each of them.
        versionTv.setText(getString(R.string.version_text, "1.0.0(3)"));
        releaseDateTv.setText(getString(R.string.release_date, "24/07/2020"));

        findViewById(R.id.tv_check_update).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                TaskHelper.execute(new UpdateCheckTask());
            }
        });

        findViewById(R.id.layout_backPhone).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * The result pair holds whether a version was found first, and the version text or an
     * exception message second.
     */
    private class UpdateCheckTask extends AsyncTask<String, Void, Pair<Boolean, String>>
    {
        LoadingDialog loadingDialog;

        @Override
        protected Pair<Boolean, String> doInBackground(String... params)
        {
            try
            {
                // Waits up to 30000 ms; hl=en and the Accept-Language header ask for the English
                // page so that the "Current Version" label text below can match.
                Document doc = Jsoup
                        .connect("https://play.google.com/store/apps/details?id=com.nh.tadu&hl=en")
                        .header("Accept-Language", "en")
                        .timeout(30000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com").get();

                String versionString = null;

                if ( doc != null )
                {
                    // Every element whose own text contains the label is visited and each sibling
                    // overwrites versionString, so the last sibling of the last match wins; for
                    // example siblings "1.2.0" then "Installs" would leave "Installs".
                    Elements divs = doc.getElementsContainingOwnText("Current Version");
                    for (Element div: divs)
                    {
                        if(div.siblingElements() != null)
                        {
                            Elements spans = div.siblingElements();
                            for (Element span : spans)
                            {
                                versionString = span.text();
                            }
                        }
                    }
                }
                // With no match the pair is (false, null), which ends in the same no-update toast
                // as an error.
                return new Pair<>(versionString != null, versionString);
            }
            catch (Exception e)
            {
                // Any network or parse failure becomes false; the message is carried but
                // onPostExecute does not show it.
                return new Pair<>(false, e.getMessage());
            }
        }

        @Override
        protected void onPostExecute(Pair<Boolean, String> result)
        {
            super.onPostExecute(result);
            loadingDialog.dismiss();

            if (result != null && result.first)
            {
                String playstoreVersion = result.second;
                // A plain case-insensitive string comparison, not a numeric one, so any different
                // text, even an older "0.9.0", brings up the update prompt.
                if (!"1.0.0".equalsIgnoreCase(playstoreVersion))
                {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.notify)
                            .setMessage(
                                    "Phiên bản ứng dụng của bạn là 1.0.0"
                                            + "\nPhiên bản mới nhất là " + playstoreVersion
                                            + "\nKiểm tra cập nhật ngay?")
                            .setPositiveButton(R.string.kiem_tra, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    try
                                    {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.nh.tadu")));
                                    }
                                    catch (ActivityNotFoundException anfe)
                                    {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.nh.tadu")));
                                    }
                                }
                            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                    {
                        // The cancel button only closes the dialog.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                            .show();
                }
                else
                {
                    ToastHelper.showLongToast(getActivity(), R.string.no_update_version);
                }
            }
            else
            {
                ToastHelper.showLongToast(getActivity(), R.string.no_update_version);
            }
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Created on the main thread before the request and dismissed in onPostExecute
            // whatever the outcome.
            loadingDialog = new LoadingDialog(getActivity());
            loadingDialog.show();
        }
    }
}
