/*
 * Shows the "Rainy" backgrounds in a grid, caching each image as a file in
 * Android/data/.pbe/background/ on external storage. onCreateView first shows every row the
 * database holds for "Rainy" whose file exists, keeping bimg and listview_name at matching
 * indexes, then getbdata loads the category JSON into the static data.jsonObj that MissU also
 * writes. startdownloading takes the "Rainy" names and runs ImageDownloadAndSave tasks one after
 * another, with cnt as the position in name. A newly downloaded image is inserted into the
 * database under "Rainy", and tapping a cell stores its full bitmap in ccCommanUtil.background
 * before finishing ccbackground.activity.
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

public class Rainy extends Fragment {
    ProgressBar prog;
    CustomAdapter customAdapter;
    TextView noimgfound;
    View view;
    GridView background_list;
    /**
     * Remote folder for images; the file name from the JSON is appended unchanged.
     */
    String url = "http://www.images.example/editor/img/";
    ccDataBase database;
    /**
     * Names under the "Rainy" key of the JSON, in download order.
     */
    ArrayList<String> name;
    /**
     * Names currently in the grid, at the same indexes as their thumbnails in bimg.
     */
    ArrayList<String> listview_name;
    ArrayList<Bitmap> bimg;
    public Rainy() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_rainy, container, false);
        try {
            // mkdirs also creates missing parent folders; any exception is swallowed.
            File mydir = new File(Environment.getExternalStorageDirectory()
                    + "/Android/data/.pbe/background/");
            if (!mydir.exists()) {
                mydir.mkdirs();
            }
        }catch (Exception e){

        }
        database = new ccDataBase(getContext());
        name = new ArrayList<String>();
        listview_name = new ArrayList<String>();
        bimg=new ArrayList<Bitmap>();
        prog=(ProgressBar)view.findViewById(R.id.prog);
        noimgfound=(TextView)view.findViewById(R.id.noimgfound);

        try {
            // Database rows for this category; a name whose file no longer exists is skipped and
            // not shown.
            Cursor cursor=database.getbackground("Rainy");
            Log.println(Log.ASSERT,"count",""+cursor.getCount());

            if (cursor != null) {
                for (int i = 0; i < cursor.getCount();i++)
                {
                    cursor.moveToNext();
                    Log.println(Log.ASSERT,"added",""+cursor.getString(cursor.getColumnIndex("name")));

                    try {
                        File f=new File(Environment.getExternalStorageDirectory()
                                +"/Android/data/.pbe/background/"+cursor.getString(cursor.getColumnIndex("name")));
                        if(f.exists()) {
                            // Thumbnail scaled to 150 by 250 pixels, added just before its name so
                            // positions stay paired.
                            bimg.add(ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(f.getAbsolutePath()), 150, 250));
                            listview_name.add(cursor.getString(cursor.getColumnIndex("name")));
                        }
                    }catch (Exception e){

                    }
                }

            }


            cursor.close();

        }catch (Exception e){}


        // The click handler reads listview_name at tap time, so items appended later are reachable
        // without re-registering.
        background_list=(GridView) view.findViewById(R.id.background_list);
        customAdapter = new CustomAdapter();
        background_list.setAdapter(customAdapter);
        background_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> arg0,
                                    final View arg1, final int pos, final long arg3) {
                try {
                    File f=new File(Environment.getExternalStorageDirectory()
                            +"/Android/data/.pbe/background/"+listview_name.get(pos));
                    if(!f.exists())
                    {
                        Toast.makeText(getContext(), "Sorry File not exist", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        // The full image is decoded from disk, not taken from bimg.
                        ccCommanUtil.background = BitmapFactory.decodeFile(f.getAbsolutePath());

                        ccbackground.activity.finish();
                    }
                }catch (Exception e)
                {  }
            }
        });

        // Starts the fetch, then the download chain, after the grid and adapter are set up.
        getbackgrounddata();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public void getbackgrounddata() {
        new getbdata().execute();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Loads the category JSON in the background; failed records a null or unparsable response and
     * decides whether startdownloading runs.
     */
    private class getbdata extends AsyncTask<Void, Void, Void> {
        boolean failed=false;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Skipped when cached thumbnails already fill the grid, so they stay in view during
            // the fetch.
            if(listview_name.size()==0) {
                try {
                    prog.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Creating service handler class instance
            ccServiceHandler sh = new ccServiceHandler();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall("http://images.example/editor/getdata.php", 1);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Replaces the shared data.jsonObj with the "photobackgroundeditor" object; a
                    // missing key throws and sets failed.
                    data.jsonObj=jsonObj.getJSONObject("photobackgroundeditor");


                } catch (Exception e) {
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
            // On failure the cached grid stays; the no-image text appears only if the grid is
            // empty.
            if(failed)
            {
                prog.setVisibility(View.GONE);
                if(listview_name.size()==0)
                {
                    prog.setVisibility(View.GONE);
                    noimgfound.setVisibility(View.VISIBLE);
                }
            }
            else
                startdownloading();
            super.onPostExecute(result);
        }
    }


    /**
     * Position in name of the current download; each finished task increments it and starts the
     * next.
     */
    int cnt=0;
    private void startdownloading(){
        try {
            // The array is fetched from the JSON again on each pass; the first bad entry ends the
            // loop, keeping earlier names.
            for (int i = 0; i < data.jsonObj.getJSONArray("Rainy").length(); i++) {
                JSONObject jsonItem = data.jsonObj.getJSONArray("Rainy").getJSONObject(i);

                // Storing each json item in variable
                name.add(jsonItem.getString("name"));
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        // The list is read anew for each view, so the chain starts at its top.
        cnt=0;
        if(name.size()>cnt)
            new ImageDownloadAndSave(name.get(cnt)).execute();
        else if(listview_name.size()==0) {
            prog.setVisibility(View.GONE);
            noimgfound.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser == true) {
            try {
                // Scrolls back to the first item when the page becomes visible; before the grid
                // exists the call throws and is ignored.
                background_list.smoothScrollToPosition(0);

            } catch (Exception e) {
            }
        }
    }


    // CustomAdapter for the grid
    public class CustomAdapter extends BaseAdapter {

        private LayoutInflater inflater = null;

        public CustomAdapter() {
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            Log.println(Log.ASSERT,"size",""+listview_name.size());
            // Sized by listview_name; getView then reads bimg at the same position.
            return listview_name.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            View rowView = null;

            // Every call inflates a fresh row and ignores the recycled view.
            rowView = inflater.inflate(R.layout.background_list, null);
            ImageView img= (ImageView) rowView.findViewById(R.id.img);

            try {
                // An exception here leaves the cell without an image.
                img.setImageBitmap(bimg.get(position));
            }catch (Exception e){}

            return rowView;
        }


    }


    private class ImageDownloadAndSave extends AsyncTask<String, Void, Bitmap> {
        String imgname="demo.jpg";
        public ImageDownloadAndSave(String s) {
            // The name is both the URL suffix and the cached file name.
            imgname=s;
        }

        @Override
        protected Bitmap doInBackground(String... arg0) {

            // Returns null in every case; the visible result is delivered through runOnUiThread.
            downloadImagesToSdCard(url + imgname,imgname);

            return null;
        }

        @Override
        protected void onPostExecute(final Bitmap imgBitmap) {

            try {
                // Lets the grid pick up items the download step appended.
                customAdapter.notifyDataSetChanged();
                Log.println(Log.ASSERT,"sam refresh","data refresh");
            }catch (Exception e){
                e.printStackTrace();
            }



            // For four names the tasks run for cnt 0 to 3; after the fourth, cnt is 4 and the
            // chain stops.
            cnt++;
            if(name.size()>cnt) {
                prog.setVisibility(View.GONE);
                noimgfound.setVisibility(View.GONE);
                new ImageDownloadAndSave(name.get(cnt)).execute();
            }
            else
            {
                // Reached once every name has been tried; nothing shown means the empty text.
                if(listview_name.size()==0) {
                    prog.setVisibility(View.GONE);
                    noimgfound.setVisibility(View.VISIBLE);
                }
            }

            super.onPostExecute(imgBitmap);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A task whose predecessor has already filled the grid leaves the spinner hidden.
            if(listview_name.size()==0)
                prog.setVisibility(View.VISIBLE);

        }




        /*************  Download Image from the Url ******************/
        private void downloadImagesToSdCard(String downloadUrl,String imageName )  {
            try{
                URL url = new URL(downloadUrl); /* Making a url object */

                String sdCard = Environment.getExternalStorageDirectory()
                        + "/Android/data/.pbe/background/";
                File myDir = new File(sdCard, "");
                if (!myDir.exists()) {
                    myDir.mkdir();
                    Log.v("", "inside mkdir");
                }

                File file = new File(sdCard, imageName);
                // Rejects names whose canonical path leaves the cache folder, returning before any
                // UI change.
                if (!file.getCanonicalPath().startsWith(myDir.getCanonicalPath() + File.separator)) {
                    return;
                }
                // An existing file is reused without a request.
                if (file.exists()) {
                    // Already cached: only show it if it belongs to this category
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            // checkbackground limits a cached file to names recorded for "Rainy",
                            // and the contains test skips a name onCreateView already loaded from
                            // the cursor.
                            if (database.checkbackground("Rainy", imageName) && !listview_name.contains(imageName)) {

                                File f=new File(Environment.getExternalStorageDirectory()
                                        +"/Android/data/.pbe/background/"+imgname);

                                bimg.add(ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(f.getAbsolutePath()),150,250));
                                if(prog.getVisibility()==View.VISIBLE)
                                    prog.setVisibility(View.GONE);
                                if(noimgfound.getVisibility()==View.VISIBLE)
                                    noimgfound.setVisibility(View.GONE);

                                listview_name.add(imgname);
                            }
                        }
                    });

                    // A cached file, whether it is shown or not, ends the task without a network
                    // request.
                    return;
                }
                /* Making a connection */
                URLConnection ucon = url.openConnection();

            /* Defining InputStreams */
                InputStream is = null;

                HttpURLConnection httpConn = (HttpURLConnection) ucon;
                httpConn.setRequestMethod("GET");
                httpConn.connect();

                // A non-OK status leaves is null, so the read throws and the catch removes the
                // file.
                if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    is = httpConn.getInputStream();
                }

                // The output file exists before the first byte arrives; only a complete copy
                // survives.
                FileOutputStream fos = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int bufferLength = 0;
                try {
                    // The loop ends when read returns -1 at end of stream.
                    while ((bufferLength = is.read(buffer)) > 0) {
                        fos.write(buffer, 0, bufferLength);
                    }
                } catch (Exception e) {
                    // A refused or broken download leaves no file to pass as cached later.
                    fos.close();
                    file.delete();
                    throw e;
                } finally {
                    // The connection is released whether the copy succeeds or fails.
                    httpConn.disconnect();
                }
                fos.close();
                try {
                    // getActivity returns null once the fragment is detached, which throws and
                    // reaches the catch below.
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {

                            File f=new File(Environment.getExternalStorageDirectory()
                                    +"/Android/data/.pbe/background/"+imgname);
                            bimg.add(ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(f.getAbsolutePath()),150,250));
                            if(prog.getVisibility()==View.VISIBLE)
                                prog.setVisibility(View.GONE);
                            if(noimgfound.getVisibility()==View.VISIBLE)
                                noimgfound.setVisibility(View.GONE);

                            // The database row is written only after the copy finished and the UI
                            // lists were updated on the UI thread.
                            database.insertbackground("Rainy",""+imgname);
                            listview_name.add(imgname);
                        }
                    });
                }catch (Exception e){
                    // The fragment is gone, so nothing records the name: fetch it again later.
                    file.delete();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


}
