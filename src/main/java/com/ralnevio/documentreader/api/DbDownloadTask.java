/*
 * Fetches a small JSON descriptor from the url, reads its "link" and resolves it against the
 * descriptor's address, then streams the linked file into a temp folder under the reader's
 * applicationPath before handing it to Common.moveFile. doInBackground turns every failure into a
 * DbDownloadTaskResult with success false and an exception, and onPostExecute passes that to the
 * completion. A cancelled task reports through onCancelled instead. The completion can be swapped
 * while the task runs, and whichever one is set last gets the report.
 */
package com.ralnevio.documentreader.api;

import android.os.AsyncTask;

import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.documentreader.api.completions.IDocumentReaderPrepareCompletion;
import com.ralnevio.documentreader.api.errors.DocumentReaderException;
import com.ralnevio.documentreader.api.utils.Common;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads the database that the db.json at the url links (its "link", relative to the db.json)
 * into applicationPath/temp/db.dat, then moves it into place as applicationPath/db.dat.
 */
class DbDownloadTask extends AsyncTask<Void, Object, DbDownloadTask.DbDownloadTaskResult> {
    private final String url;
    /**
     * Not final so setNewCompletion can replace it. It is read only in onPostExecute and
     * onCancelled, which AsyncTask runs on the main thread.
     */
    private IDocumentReaderPrepareCompletion completion;

    /**
     * The flag is not used.
     */
    DbDownloadTask(String url, IDocumentReaderPrepareCompletion completion, boolean flag) {
        this.url = url;
        this.completion = completion;
    }

    void setNewCompletion(IDocumentReaderPrepareCompletion completion) {
        this.completion = completion;
    }

    @Override
    protected DbDownloadTaskResult doInBackground(Void... voids) {
        String root = DocumentReader.Instance().applicationPath;
        try {
            URL jsonUrl = new URL(url);
            ByteArrayOutputStream json = new ByteArrayOutputStream();
            download(jsonUrl, json);
            String link;
            try {
                // The body is decoded as UTF-8. A body that is not a JSON object, or that has no
                // "link" key, throws JSONException.
                link = new JSONObject(json.toString(StandardCharsets.UTF_8.name())).getString("link");
            } catch (JSONException e) {
                RegulaLog.d(e);
                return new DbDownloadTaskResult(false, new DocumentReaderException(1, "Unreadable db.json at " + url));
            }
            File temp = new File(root, "temp");
            // The result of mkdirs is ignored because it is also false when the folder already
            // exists. A real failure surfaces when the FileOutputStream opens.
            temp.mkdirs();
            // try-with-resources closes the file before the move, and also when download throws.
            try (OutputStream out = new FileOutputStream(new File(temp, "db.dat"))) {
                // The link is resolved relative to the descriptor. For example, a descriptor at
                // .../dbs/db.json with link "files/db.dat" gives .../dbs/files/db.dat, while an
                // absolute link is used as it stands.
                download(new URL(jsonUrl, link), out);
            }
            // A cancelled task leaves db.dat alone; onCancelled reports the cancel.
            if (isCancelled() || !Common.moveFile(temp.getPath(), "db.dat", root)) {
                return new DbDownloadTaskResult(false, new DocumentReaderException(1, "Database not moved into place"));
            }
            return new DbDownloadTaskResult(true, null);
        } catch (DocumentReaderException e) {
            return new DbDownloadTaskResult(false, e);
        } catch (Exception e) {
            RegulaLog.d(e);
            return new DbDownloadTaskResult(false, new DocumentReaderException(e));
        }
    }

    /**
     * Copies the body at the url into out, chunk by chunk, stopping when the task is cancelled.
     */
    private void download(URL from, OutputStream out) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) from.openConnection();
        try {
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new DocumentReaderException(1, "HTTP error " + status + " for " + from);
            }
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                int read;
                // Cancellation is checked before each read, so a cancelled copy stops after at
                // most one more 8192-byte chunk. The partial data stays in out.
                while (!isCancelled() && (read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
        } finally {
            // Runs even when the status check throws, so no connection is left open.
            connection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(DbDownloadTaskResult result) {
        // Reached only for a task that was not cancelled.
        completion.onPrepareCompleted(result.success, result.error);
    }

    @Override
    protected void onCancelled(DbDownloadTaskResult result) {
        // The result from doInBackground is ignored, so every cancel reports the same error.
        completion.onPrepareCompleted(false, new DocumentReaderException(1, "Database download cancelled"));
    }

    static class DbDownloadTaskResult {
        final boolean success;
        final DocumentReaderException error;

        DbDownloadTaskResult(boolean success, DocumentReaderException error) {
            this.success = success;
            this.error = error;
        }
    }
}
