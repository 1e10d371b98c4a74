/*
 * Shows the pack files of one map as rows whose button either downloads the file or opens it in
 * another app. Binding picks each row's state from a per-pack SharedPreferences flag and from
 * whether the file still exists under filedir. A download click starts a DownloadFileFromURL task
 * that fetches Constants.http + map id + "/" + pack name into filedir; on success it sets the
 * flags and switches the row to install mode. An install click checks that one specific app
 * package is installed, then hands the file over as a FileProvider content URI. Every click also
 * asks the hosting DetailActivity to show an interstitial ad.
 */
package app.mods.mine.furniture.adapter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.mods.mine.furniture.AdMobFullscreenManager;
import app.mods.mine.furniture.Constants;
import app.mods.mine.furniture.R;
import app.mods.mine.furniture.activity.DetailActivity;
import app.mods.mine.furniture.model.MapDetails;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class DownloadsAdapter extends RecyclerView.Adapter<DownloadsAdapter.ViewHolder> {

    Context mContext;
    MapDetails map;
    DetailActivity detailActivity;
    /**
     * Static, so it is shared by every instance and rewritten by each constructor; binding, the
     * download task and packFile all build paths from it.
     */
    public static String filedir;
    private AdMobFullscreenManager fullscreenManager;

    public DownloadsAdapter(Context context, MapDetails map) {
        mContext = context;
        this.map = map;
        filedir = Environment.getExternalStorageDirectory().toString() + "/" + mContext.getPackageName() + "/maps";
        // The context must be a DetailActivity, or this cast throws ClassCastException; it is used
        // for ads, starting activities and permission requests.
        detailActivity = (DetailActivity) mContext;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.download_item, viewGroup, false));
    }

    // File of the given pack name inside filedir; names that would resolve outside of it are rejected.
    private File packFile(String name) throws IOException {
        File base = new File(filedir).getCanonicalFile();
        // Canonical paths resolve "." and ".." segments, so a name such as "../x" ends up outside
        // base and fails the prefix test below.
        File file = new File(base, name).getCanonicalFile();
        // The appended separator also rejects a name that resolves to base itself, such as ".",
        // and a sibling folder whose name merely begins with "maps".
        if (!file.getPath().startsWith(base.getPath() + File.separator)) {
            throw new IOException("Invalid file name: " + name);
        }
        return file;
    }

    // Lower-case extension of a file name or URL, without the dot and query string; null if there is none.
    private String fileExt(String url) {
        // Example: "a.ZIP?v=2" loses "?v=2", and the text after the last dot gives "ZIP", returned
        // as "zip"; "b.zip%20x" stops at "%" and gives "zip".
        if (url.indexOf("?") > -1) {
            url = url.substring(0, url.indexOf("?"));
        }
        if (url.lastIndexOf(".") == -1) {
            return null;
        } else {
            String ext = url.substring(url.lastIndexOf(".") + 1);
            if (ext.indexOf("%") > -1) {
                ext = ext.substring(0, ext.indexOf("%"));
            }
            if (ext.indexOf("/") > -1) {
                ext = ext.substring(0, ext.indexOf("/"));
            }
            return ext.toLowerCase();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int position) {
        viewHolder.tvFileName.setText(map.getPackName()[position]);
        final SharedPreferences sharedPreferencesSaved = PreferenceManager.getDefaultSharedPreferences(mContext);
        // The key joins map id, pack name and "_saved"; for id 42 and pack "house.zip" it is
        // "42_house.zip_saved", the same key onPostExecute writes.
        if (sharedPreferencesSaved.getInt(map.getId() + "_" + map.getPackName()[position] + "_saved", 0) == 1) {
            File file = new File(filedir + "/" + map.getPackName()[position]);
            // A flag of 1 alone is not trusted: if the file was deleted outside the app, the flag
            // is reset to 0 and the row goes back to download mode.
            if (!file.exists()) {
                sharedPreferencesSaved.edit().putInt(map.getId() + "_" + map.getPackName()[position] + "_saved", 0).apply();
                viewHolder.btnDownload.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.button_download));
                viewHolder.ivDownload.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.download_white));
                viewHolder.tvDownload.setText(R.string.download);
                viewHolder.btnDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        detailActivity.showInterstitialAd();
                        // The position is read at click time rather than captured at bind time,
                        // because the holder may be rebound to another row before the click.
                        new DownloadFileFromURL(viewHolder).execute(Constants.http + map.getId() + "/" + map.getPackName()[viewHolder.getAdapterPosition()]);
                    }
                });
            } else {
                viewHolder.btnDownload.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.button_install));
                viewHolder.ivDownload.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.install_small_icon));
                viewHolder.tvDownload.setText(R.string.btn_install_text);
                viewHolder.btnDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        detailActivity.showInterstitialAd();
                        try {
                            // getPackageInfo throws NameNotFoundException when the package is
                            // absent, which routes to the toast in the outer catch instead of
                            // opening the file.
                            mContext.getPackageManager().getPackageInfo("com.mojang.minecraftpe", PackageManager.GET_ACTIVITIES);
                            // The authority string must match a FileProvider declared by the app,
                            // and the file must sit under a path that provider exposes.
                            Uri uri = FileProvider.getUriForFile(mContext, "app.mods.mine.furniture.provider", new File(filedir + "/" + map.getPackName()[viewHolder.getAdapterPosition()]));
                            Intent newIntent = new Intent(Intent.ACTION_VIEW);
                            // The MIME type comes only from the file name's extension, via fileExt
                            // and the platform MimeTypeMap.
                            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExt(map.getPackName()[viewHolder.getAdapterPosition()]));
                            newIntent.setDataAndType(uri, mimeType);
                            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // The read grant lets the receiving app open the content URI, which it
                            // could not otherwise access.
                            newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            try {
                                detailActivity.startActivity(newIntent);
                            } catch (android.content.ActivityNotFoundException e) {
                                Toast.makeText(mContext, "No handler for this type of file.", Toast.LENGTH_LONG).show();
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            Toast.makeText(mContext, "Please install Minecraft!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        } else {
            // No saved flag (default 0): the row starts in download mode.
            viewHolder.btnDownload.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.button_download));
            viewHolder.ivDownload.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.download_white));
            viewHolder.tvDownload.setText(R.string.download);
            viewHolder.btnDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    detailActivity.showInterstitialAd();
                    new DownloadFileFromURL(viewHolder).execute(Constants.http + map.getId() + "/" + map.getPackName()[viewHolder.getAdapterPosition()]);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One row per pack name of the map.
        return map.getPackName().length;
    }

    /**
     * Downloads one pack file for the row it was created with. The background step records its
     * outcome in isDownloaded and errorType, and onPostExecute reads them on the UI thread once
     * the task finishes.
     */
    @SuppressLint("StaticFieldLeak")
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        ViewHolder holder;
        /**
         * Set only after the whole file has been written to disk.
         */
        boolean isDownloaded = false;
        File f;
        /**
         * 1 means a FileNotFoundException, which leads to the storage permission request; 0 covers
         * every other failure, which leads to the connection message.
         */
        int errorType;
        String packName;

        DownloadFileFromURL(ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        protected void onPreExecute() {
            // The folder is created before the background step, because FileOutputStream cannot
            // create missing parent folders.
            f = new File(filedir);
            if (!f.exists()) {
                f.mkdirs();
            }
            holder.tvDownload.setText(R.string.btn_downloading_text);
            // The pack name is fixed here on the UI thread, so later rebinding of the holder
            // cannot change which file the task writes.
            packName = map.getPackName()[holder.getAdapterPosition()];
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... f_url) {


            try {
                // Resolving the target first means a name outside filedir fails with an
                // IOException before any network request.
                File target = packFile(packName);
                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();
                // getContentLength returns -1 when the server sends no length.
                int contentLength = conection.getContentLength();

                DataInputStream stream = new DataInputStream(conection.getInputStream());

                byte[] buffer;
                try {
                    // With an unknown length the body is read in 8 KB chunks until end of stream.
                    if (contentLength < 0) {
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        byte[] chunk = new byte[8192];
                        for (int n; (n = stream.read(chunk)) != -1; ) {
                            bytes.write(chunk, 0, n);
                        }
                        buffer = bytes.toByteArray();
                    } else {
                        // With a known length exactly that many bytes are read; a body that ends
                        // early throws EOFException, an IOException, so errorType stays 0.
                        buffer = new byte[contentLength];
                        stream.readFully(buffer);
                    }
                } finally {
                    stream.close();
                }

                // The file is opened only after the whole body is in memory, so a failed read
                // leaves no partial file behind; the whole body is held in memory at once.
                DataOutputStream fos = new DataOutputStream(new FileOutputStream(target));
                try {
                    fos.write(buffer);
                    fos.flush();
                } finally {
                    fos.close();
                }
                isDownloaded = true;
            } catch (FileNotFoundException e) {
                Log.e("Error: ", e.getMessage());
                errorType = 1;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                errorType = 0;
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            if (isDownloaded) {
                holder.btnDownload.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.button_install));
                holder.ivDownload.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.install_small_icon));
                holder.tvDownload.setText(R.string.btn_install_text);
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // The per-pack flag is the one onBindViewHolder checks; the second key records,
                // per map, that some pack of it was saved.
                editor.putInt(map.getId() + "_" + packName + "_saved", 1).apply();
                editor.putInt(map.getId() + "_saved", 1).apply();
                // Same install flow as in onBindViewHolder, reading the position from this task's
                // holder at click time.
                holder.btnDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        detailActivity.showInterstitialAd();
                        try {
                            mContext.getPackageManager().getPackageInfo("com.mojang.minecraftpe", PackageManager.GET_ACTIVITIES);
                            Uri uri = FileProvider.getUriForFile(mContext, "app.mods.mine.furniture.provider", new File(filedir + "/" + map.getPackName()[holder.getAdapterPosition()]));
                            Intent newIntent = new Intent(Intent.ACTION_VIEW);
                            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExt(map.getPackName()[holder.getAdapterPosition()]));
                            newIntent.setDataAndType(uri, mimeType);
                            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            try {
                                mContext.startActivity(newIntent);
                            } catch (android.content.ActivityNotFoundException e) {
                                Toast.makeText(mContext, "No handler for this type of file.", Toast.LENGTH_LONG).show();
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            Toast.makeText(mContext, "Please install Minecraft!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {
                holder.btnDownload.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.button_download));
                holder.ivDownload.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.download_white));
                holder.tvDownload.setText(R.string.download);
                if (errorType == 1) {
                    Toast.makeText(mContext, "Для скачивания необходим доступ к памяти телефона", Toast.LENGTH_SHORT).show();

                    // A runtime request is made only when either storage permission is missing,
                    // and only on API 23 and above, where such requests exist.
                    if (ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // Request code 0; any handling of the result belongs to
                            // DetailActivity.
                            detailActivity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                        }
                    }

                } else {
                    // Shown for errorType 0, that is, every failure other than
                    // FileNotFoundException.
                    Toast.makeText(mContext, "Проверьте подключение к интернету", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Caches the row's button, its icon and label, and the file name view, looked up once per
     * inflated row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvDownload, tvFileName;
        ImageView ivDownload;
        LinearLayout btnDownload;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            btnDownload = itemView.findViewById(R.id.btnDownload);
            tvDownload = itemView.findViewById(R.id.tvDownload);
            ivDownload = itemView.findViewById(R.id.ivDownload);
            tvFileName = itemView.findViewById(R.id.tvFileName);
        }
    }

}
