/*
 * Shows a grid of background images for the "Love" category and lets the user pick one.
 * onCreateView loads names (listview_name) and thumbnails (bimg) in step, from database rows whose
 * files already exist in the shared background folder. It then runs getbdata to fetch the
 * catalogue JSON into data.jsonObj. When that succeeds, startdownloading reads this category's
 * names and downloads them one at a time through ImageDownloadAndSave, each task launching the
 * next from onPostExecute. Each new or already-present image is appended to both lists on the main
 * thread. A tap decodes the chosen file into ccCommanUtil.background and closes
 * ccbackground.activity.
 */
package com.evdenor.backgrounderaser.code.ccbackground.fragment;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evdenor.backgrounderaser.R;
import com.evdenor.backgrounderaser.ccDataBase;
import com.evdenor.backgrounderaser.ccServiceHandler;
import com.evdenor.backgrounderaser.code.ccCommanUtil;
import com.evdenor.backgrounderaser.code.ccbackground.ccbackground;
import com.evdenor.backgrounderaser.code.ccbackground.data;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONObject;

public class Love extends Fragment {

    View view;
    /**
     * Names shown in the grid, in cell order. Entry i pairs with thumbnail i in bimg, so each
     * place that adds a name also adds its thumbnail.
     */
    ArrayList<String> listview_name;
    GridView background_list;
    CustomAdapter customAdapter;
    /**
     * Names taken from the catalogue's "Love" array; cnt indexes into it as the chain advances.
     */
    ArrayList<String> name;
    ProgressBar prog;
    ccDataBase database;
    TextView noimgfound;
    /**
     * Thumbnails scaled to 150 by 250 pixels, in the same order as listview_name.
     */
    ArrayList<Bitmap> bimg;
    /**
     * Download base; the image name is concatenated onto it without adding a separator.
     */
    String url="http://www.imagehost.example/photobackgroundeditor/img/";
    /**
     * Index of the next name to download. startdownloading sets it to 0, and each download starts
     * the next one from onPostExecute.
     */
    int cnt=0;
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_love, container, false);

        // mkdirs builds every missing level of the path. downloadImagesToSdCard later calls mkdir,
        // which makes only the final level, so it depends on this having run first.
        try{
            File mydir=new File(Environment.getExternalStorageDirectory()+"/Android/data/.pbe/background/");
            if (!mydir.exists()) {mydir.mkdirs();}
        }catch (Exception e){}

        database=new ccDataBase(getContext());
        name=new ArrayList<>();
        listview_name=new ArrayList<>();
        bimg=new ArrayList<>();

        prog=(ProgressBar)view.findViewById(R.id.prog);
        noimgfound=(TextView) view.findViewById(R.id.noimgfound);

        try {
            // Rows stored for this category; the "name" column doubles as the file name inside the
            // background folder.
            Cursor c = database.getbackground("Love");
            Log.println(Log.ASSERT, "count", "" +c.getCount());
            if (c != null) {
                // The cursor begins before the first row, and one moveToNext per pass walks rows 0
                // to getCount()-1. A name whose file is gone from disk is skipped, so only saved
                // images appear at start.
                for (int i = 0; i < c.getCount(); i++) {
                    c.moveToNext();
                    Log.println(Log.ASSERT, "added", "" + c.getString(c.getColumnIndex("name")));
                    try {
                        File f = new File(Environment.getExternalStorageDirectory() + "/Android/data/.pbe/background/" + c.getString(c.getColumnIndex("name")));
                        if (f.exists()){
                            // The decoded file is centre-cropped and scaled to 150 by 250 pixels,
                            // keeping only small bitmaps in memory for the grid.
                            bimg.add(ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(f.getAbsolutePath()), 150, 250));
                            listview_name.add(c.getString(c.getColumnIndex("name")));
                        }
                    } catch (Exception e) {}
                }
            }
            c.close();
        }catch (Exception e){}


        background_list=(GridView)view.findViewById(R.id.background_list);
        customAdapter=new CustomAdapter();
        background_list.setAdapter(customAdapter);

        // Position i indexes listview_name, which follows the same order as the cells the adapter
        // draws.
        background_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    File f = new File(Environment.getExternalStorageDirectory() + "/Android/data/.pbe/background/" + listview_name.get(i));
                    if (!f.exists()) {
                        Toast.makeText(getContext(), "Sorry File not exist", Toast.LENGTH_SHORT).show();
                    } else {
                        // The full-size image is decoded here rather than the thumbnail. It is
                        // passed on through the static ccCommanUtil.background, and then the host
                        // activity is finished.
                        ccCommanUtil.background = BitmapFactory.decodeFile(f.getAbsolutePath());
                        ccbackground.activity.finish();
                    }
                }catch (Exception e){}
            }
        });


        // Started after the adapter is attached, so later arrivals only need notifyDataSetChanged
        // to show up.
        getbackgrounddata();
        return  view;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void getbackgrounddata(){
        new getbdata().execute();
    }

    /**
     * Adapter for the grid. The cell count comes from listview_name and each cell's bitmap from
     * bimg at the same index; if the bitmap is absent, the swallowed exception leaves that cell
     * blank.
     */
    public class CustomAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        public CustomAdapter() {
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {

            Log.println(Log.ASSERT,"size",""+listview_name.size());
            return listview_name.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position rather than a name or bitmap; the click listener uses it as an
            // index into listview_name.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View rowView;

            // Each call inflates a new row and does not reuse the view passed in.
            rowView = inflater.inflate(R.layout.background_list, null);
            ImageView img=(ImageView)rowView.findViewById(R.id.img);

            try{
                img.setImageBitmap(bimg.get(i));
            }catch (Exception e){}

            return rowView;
        }

    }


    /**
     * Fetches one named image into the background folder, then launches the task for the next
     * catalogue name. The tasks form a sequential chain: for names [x.jpg, y.jpg], cnt becomes 1
     * after x.jpg and starts y.jpg, then 2 after y.jpg, where 2>2 fails and the chain ends.
     */
    private class ImageDownloadAndSave extends AsyncTask<String, Void, Bitmap> {
        String imgname="demo.jpg";
        public ImageDownloadAndSave(String name) {
            imgname=name;
        }

        @Override
        protected Bitmap doInBackground(String... arg0) {
            // downloadImagesToSdCard catches its own exceptions, so a failed image still reaches
            // onPostExecute and the next name is tried.
            downloadImagesToSdCard(url+imgname, imgname);
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            try {
                // The list updates posted with runOnUiThread sit earlier in the main thread's
                // queue than this callback, so the refresh includes the cells they added.
                customAdapter.notifyDataSetChanged();
                Log.println(Log.ASSERT, "app refresh", "data refresh");
            }catch (Exception e){
                e.printStackTrace();}

            cnt++;
            // Before the next task starts, the spinner and the empty message are hidden. That
            // task's onPreExecute brings the spinner back if the grid is still empty.
            if(name.size()>cnt) {
                prog.setVisibility(View.GONE);
                noimgfound.setVisibility(View.GONE);
                new ImageDownloadAndSave(name.get(cnt)).execute();
            }else{
                // Last name processed and the grid is still empty: swap the spinner for the empty
                // message.
                if(listview_name.size()==0){
                    prog.setVisibility(View.GONE);
                    noimgfound.setVisibility(View.VISIBLE);
                }
            }


            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


            // The spinner is only shown while the grid has no cells.
            if(listview_name.size()==0) {
                prog.setVisibility(View.VISIBLE);
            }

        }


        /**
         * Writes one image to the background folder as imageName, or reuses the file if it already
         * exists. In both cases the name and thumbnail are appended via runOnUiThread, since those
         * lists feed the adapter on the main thread. imageName and imgname carry the same value
         * here.
         */
        private void downloadImagesToSdCard(String downloadUrl, String imageName) {
            try {
                URL url = new URL(downloadUrl);



                String sdCard = Environment.getExternalStorageDirectory()+"/Android/data/.pbe/background/" ;
                File myDir = new File(sdCard, "");
                if (!myDir.exists()){
                    myDir.mkdir();
                    Log.v("", "inside mkdir");
                }

                File file = new File(sdCard, imageName);
                // A name that canonicalises outside the folder is rejected. For example,
                // "../x.jpg" points at the parent folder, fails the prefix check and nothing is
                // written.
                if (!file.getCanonicalPath().startsWith(myDir.getCanonicalPath() + File.separator)) {
                    return;
                }





                // HillStation uses this same folder, so an existing file is shown only if
                // checkbackground accepts it for "Love". The contains check stops a name already
                // loaded from the cursor from being listed twice.
                if (file.exists ()) {

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // already on disk: only show it if it is recorded for this category
                            if(database.checkbackground("Love",imageName) && !listview_name.contains(imageName)){
                                File f=new File(Environment.getExternalStorageDirectory()+"/Android/data/.pbe/background/" + imgname);
                                bimg.add(ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(f.getAbsolutePath()), 150, 250));
                                if (prog.getVisibility() == View.VISIBLE) {prog.setVisibility(View.GONE);}
                                if (noimgfound.getVisibility() == View.VISIBLE) {noimgfound.setVisibility(View.GONE);}
                                listview_name.add(imgname);
                            }
                        }
                    });


                }else {
                    URLConnection ucon = url.openConnection();
                    InputStream inputStream = null;
                    HttpURLConnection httpConn = (HttpURLConnection) ucon;
                    httpConn.setRequestMethod("GET");
                    httpConn.connect();
                    // For any status other than 200, inputStream stays null and read throws.
                    if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        inputStream = httpConn.getInputStream();
                    }

                    // The file is created before any bytes arrive. A download that fails partway
                    // deletes it, so a later run fetches it again.
                    FileOutputStream fos = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    int bufferLength = 0;
                    try {
                        // The loop stops when read returns -1 at end of stream; each pass moves up
                        // to 1024 bytes.
                        while ((bufferLength = inputStream.read(buffer)) > 0) {
                            fos.write(buffer, 0, bufferLength);
                        }
                    } catch (Exception e) {
                        fos.close();
                        file.delete();
                        throw e;
                    } finally {
                        // The connection is closed whether the copy finished or threw.
                        httpConn.disconnect();
                    }
                    fos.close();
                    try {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                File f=new File(Environment.getExternalStorageDirectory()+"/Android/data/.pbe/background/" + imgname);
                                bimg.add(ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(f.getAbsolutePath()), 150, 250));
                                if (prog.getVisibility() == View.VISIBLE) {prog.setVisibility(View.GONE);}
                                if (noimgfound.getVisibility() == View.VISIBLE) {noimgfound.setVisibility(View.GONE);}
                                // The row is inserted only after the full copy has been written
                                // and the stream closed, so recorded names refer to completed
                                // files.
                                database.insertbackground("Love","" + imgname);
                                listview_name.add(imgname);
                            }
                        });
                    }catch (Exception e){
                        // The fragment is gone, so nothing records the name: fetch it again later.
                        file.delete();
                    }
                }


            } catch (Exception e) {
                // Errors are only logged. If the copy loop failed, the inner catch has already
                // deleted the partial file.
                e.printStackTrace();
            }
        }
    }


    /**
     * Loads the shared catalogue once. failed is set when the request or the parse fails.
     */
    private class getbdata extends AsyncTask<Void, Void, Void> {
        boolean failed=false;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Show the spinner only when nothing was loaded from disk.
            if(listview_name.size()==0) {
                try {
                    prog.setVisibility(View.VISIBLE);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            ccServiceHandler sh = new ccServiceHandler();
            String jsonStr = sh.makeServiceCall("http://imagehost.example/photobackgroundeditor/getdata.php", 1);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // Only the "photobackgroundeditor" object is stored; startdownloading later
                    // reads the "Love" array from it.
                    data.jsonObj=jsonObj.getJSONObject("photobackgroundeditor");
                } catch (final Exception e) {
                    e.printStackTrace();
                    failed=true;


                }

            } else {
                failed=true;
                Log.e("ServiceHandler", "Couldn't get any data from the url");

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // On failure no downloads start. Cells loaded from disk remain, and the empty message
            // appears only if there are none.
            if(failed){
                prog.setVisibility(View.GONE);
                if(listview_name.size()==0){
                    prog.setVisibility(View.GONE);
                    noimgfound.setVisibility(View.VISIBLE);
                }
            }else {
                // This callback runs on the main thread, which lets startdownloading change views
                // directly.
                startdownloading();
            }
            super.onPostExecute(result);
        }
    }

    private void startdownloading(){
        try {
            // A missing array or an item lacking "name" throws. Names gathered before that point
            // stay in the list, and the chain still runs over them.
            for (int i = 0; i < data.jsonObj.getJSONArray("Love").length(); i++) {
                JSONObject jsonItem = data.jsonObj.getJSONArray("Love").getJSONObject(i);
                name.add(jsonItem.getString("name"));
            }
        }catch (Exception e){
            e.printStackTrace();
        }


        // This starts the first download in the chain, from the top of the list read for this view.
        cnt=0;
        if(name.size()>cnt) {
            new ImageDownloadAndSave(name.get(cnt)).execute();
        } else if (listview_name.size() == 0) {
            prog.setVisibility(View.GONE);
            noimgfound.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // background_list is still null if this hint comes before onCreateView; the catch absorbs
        // that case.
        if (isVisibleToUser){
            try {
                background_list.smoothScrollToPosition(0);
            }catch (Exception e){}
        }
    }
}
