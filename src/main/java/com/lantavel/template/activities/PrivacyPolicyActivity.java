/*
 * Displays a privacy policy as a title, a link and a body, each a text view, and prefers a copy
 * cached as XML over the bundled strings. onCreate binds the views and starts
 * PopulatePrivacyPolicy. Its onPreExecute runs on the main thread, shows the progress overlay and
 * samples connectivity. doInBackground may download the XML and then parses the cache into the
 * activity's three string fields. onPostExecute renders either those fields or the resource
 * defaults, then hides the overlay. The three fields are written on the worker thread and read on
 * the main thread only after doInBackground has returned.
 */
package com.lantavel.template.activities;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantavel.template.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Shows the privacy policy. When online it downloads an XML copy into the app's files directory.
 * It then parses that cached file, and falls back to the bundled string resources when there is
 * still no cached file once the download is over.
 */
public class PrivacyPolicyActivity extends Activity {

    /**
     * Log tag shared by the activity and its inner task.
     */
    private static final String TAG = "PRIVACY_POLICY_TAG";
    private TextView tvTitle;
    private TextView tvBody;
    private TextView tvLink;
    /**
     * These three fields are filled by parseFile on the worker thread. They keep their empty
     * defaults when no cached file parses.
     */
    private String privacyPolicyTitle = "";
    private String privacyPolicyLink = "";
    private String privacyPolicyBody = "";
    private RelativeLayout mProgressBarHolder;
    /**
     * One name serves as the cached file under getFilesDir() and as the last segment of the
     * download URL, so the local and remote names always match.
     */
    private String ppFileTitle = "privacy_policy_online.xml";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        tvTitle = findViewById(R.id.pp_title_tv);
        tvBody = findViewById(R.id.pp_body_tv);
        tvLink = findViewById(R.id.pp_link_tv);
        mProgressBarHolder = findViewById(R.id.progress_bar_holder);
        new PopulatePrivacyPolicy().execute();
    }

    /**
     * GONE, rather than INVISIBLE, means the hidden overlay takes no layout space.
     */
    private void toggleProgress(boolean showProgress) {
        if (showProgress) {
            mProgressBarHolder.setVisibility(View.VISIBLE);
        } else {
            mProgressBarHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Checks only that the file is there, so an empty or malformed cache still counts as present.
     */
    private boolean fileExists() {
        File file = new File(this.getFilesDir(), ppFileTitle);
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Each view is set from HTML, and the title is first set as plain text. An exception while
     * rendering or linking logs and closes the activity, while a failure in the first plain
     * setText is only logged.
     */
    private void populateTextViews(String title, String link, String body) {
        try {
            tvTitle.setText(title);
            try {
                // API 24 and up take the flags overload; older versions use the one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    tvTitle.setText(Html.fromHtml(title, Html.FROM_HTML_MODE_COMPACT));
                    tvLink.setText(Html.fromHtml(link, Html.FROM_HTML_MODE_COMPACT));
                    tvBody.setText(Html.fromHtml(body, Html.FROM_HTML_MODE_COMPACT));
                } else {
                    tvTitle.setText(Html.fromHtml(title));
                    tvLink.setText(Html.fromHtml(link));
                    tvBody.setText(Html.fromHtml(body));
                }
                // Linkify turns bare URLs into clickable spans, and the movement method set below
                // is what lets those spans react to taps.
                Linkify.addLinks(tvLink, Linkify.WEB_URLS);
                Linkify.addLinks(tvBody, Linkify.WEB_URLS);
                tvLink.setMovementMethod(LinkMovementMethod.getInstance());
                tvBody.setMovementMethod(LinkMovementMethod.getInstance());
            } catch (Exception eex) {
                eex.printStackTrace();
                this.finish();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used by onPostExecute when no cached file exists once the task is done.
     */
    private void showDefaultPrivacyPolicy() {
        this.populateTextViews(this.getString(R.string.privacy_policy_tittle_text),
                this.getString(R.string.privacy_policy_link_text), this.getString(R.string.privacy_policy_body_text));
    }

    /**
     * Returns false when the connectivity service is missing or there is no active network. It
     * also returns false when the active network is not connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        if (cm != null) {
            networkInfo = cm.getActiveNetworkInfo();
        }

        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Created and executed once from onCreate. The result string is an HTTP error message or null,
     * and it is not used for display; onPostExecute decides by checking the file itself.
     */
    class PopulatePrivacyPolicy extends AsyncTask<Void, Void, String> {

        // constants
        private static final String PRIVACY_POLICY_ADDRESS = "https://policy-host.example/content/privacy_policy/";

        /**
         * These flags are taken in onPreExecute, before any download. onPostExecute checks the
         * file again, so a file created during this run counts as present there.
         */
        private boolean internetOn = false;
        private boolean fileExists = false;
        /**
         * The connection and streams are kept as fields so that doInBackground's finally block can
         * close whichever of them were opened.
         */
        HttpURLConnection connection;
        OutputStream outputStream;
        InputStream inputStream;

        PopulatePrivacyPolicy() {
            this.inputStream = null;
            this.outputStream = null;
            this.connection = null;

        }


        /**
         * Returns the text of the first child of the first matching descendant, or an empty
         * string when the tag is missing or empty.
         */
        private String getValue(String tag, Element element) {
            // For a root holding <privacy_policy_body_text>Hello</privacy_policy_body_text> this
            // returns "Hello", the value of the text node that is the first child.
            Node tagNode = element.getElementsByTagName(tag).item(0);
            Node node = tagNode == null ? null : tagNode.getFirstChild();
            return node == null ? "" : node.getNodeValue();
        }

        /**
         * Does nothing when no cache exists. On a parse or IO error it logs and leaves the fields
         * as they were, so onPostExecute shows whatever they hold.
         */
        private void parseFile() {
            if (fileExists()) {
                Log.v(TAG, "file exists, parse it ");
                FileInputStream inputStream = null;
                try {
                    inputStream = new FileInputStream(getFilesDir() + "/" + ppFileTitle);
                    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                    // Entity references stay as reference nodes instead of being expanded into
                    // text.
                    dbFactory.setExpandEntityReferences(false);
                    DocumentBuilder db = dbFactory.newDocumentBuilder();
                    Document doc = db.parse(inputStream);
                    doc.getDocumentElement().normalize();
                    // These are the document's top-level nodes, and the one element among them is
                    // the root. The lookups below therefore search the whole tree under the root.
                    NodeList nList = doc.getChildNodes();
                    Log.v(TAG, "nodeList = " + nList.getLength());
                    for (int i = 0; i < nList.getLength(); i++) {
                        Node node = nList.item(i);
                        if (node.getNodeType() == Node.ELEMENT_NODE) {

                            Element element = (Element) node;


                            privacyPolicyTitle = this.getValue("privacy_policy_tittle_text", element);
                            privacyPolicyLink = this.getValue("privacy_policy_link_text", element);
                            privacyPolicyBody = this.getValue("privacy_policy_body_text", element);
                        }
                    }
                } catch (ParserConfigurationException | SAXException | IOException | IllegalArgumentException e) {
                    Log.e(TAG, e.getMessage());
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        }

        /**
         * Runs on the main thread before doInBackground, so the connectivity sample decides
         * whether a download is tried.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            toggleProgress(true);
            internetOn = isNetworkAvailable();
            fileExists = fileExists();
            Log.v(TAG, "onPreExecute file exists: " + fileExists());
        }

        /**
         * Runs on the main thread after doInBackground, so it sees the fields that parseFile set.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Defaults are used when no file exists after the download. When one exists the parsed
            // fields are shown, even if parsing left them empty.
            if (!fileExists()) {
                showDefaultPrivacyPolicy();
            } else {
                populateTextViews(privacyPolicyTitle, privacyPolicyLink, privacyPolicyBody);
            }
            toggleProgress(false);
            Log.v(TAG, "onPostExecute file exists: " + fileExists());
        }

        /**
         * When online it downloads and then parses in the finally block, which runs on success, on
         * error and on an early return. When offline it only parses an existing cache.
         */
        @Override
        protected String doInBackground(Void... voids) {
            Log.v(TAG, "doInBackground");
            if (internetOn) {

                try {
                    URL url = new URL(PRIVACY_POLICY_ADDRESS + ppFileTitle);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.connect();
                    // A non-200 response returns early, and the finally block still disconnects
                    // and parses the previously cached file.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        return "Server returned HTTP " + connection.getResponseCode()
                                + " " + connection.getResponseMessage();
                    }
                    inputStream = connection.getInputStream();
                    // Written to a separate file that replaces the cache only once the whole
                    // download is in, so a failed or cut request leaves the old cache intact.
                    outputStream = new FileOutputStream(getFilesDir() + "/" + ppFileTitle + ".part");
                    // read returns the number of bytes filled, which can be fewer than 4096, so
                    // only count bytes are written. A return of -1 marks the end of the stream.
                    byte[] data = new byte[4096];
                    int count;
                    while ((count = inputStream.read(data)) != -1) {
                        // Checked once per 4096-byte chunk. Returning here still runs the finally
                        // block, which parses the cached file, not the part written so far.
                        if (isCancelled()) {
                            inputStream.close();
                            return null;
                        }
                        outputStream.write(data, 0, count);
                    }
                    outputStream.close();
                    // The rename onto the cache name is the single step that swaps the finished
                    // download in.
                    new File(getFilesDir(), ppFileTitle + ".part").renameTo(new File(getFilesDir(), ppFileTitle));

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    Log.v(TAG, "finally close streams ");
                    try {
                        if (outputStream != null) {
                            outputStream.close();
                        }
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (connection != null) {
                        connection.disconnect();
                    }

                    // Parsing here fills the fields from whatever cache exists after the download
                    // attempt, new or old.
                    this.parseFile();

                }

            } else {
                this.parseFile();
            }

            return null;
        }
    }


}
