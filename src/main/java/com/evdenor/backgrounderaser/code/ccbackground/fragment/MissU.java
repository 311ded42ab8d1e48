/*
 * Shows the "Miss U" backgrounds in a grid and keeps a copy of each image in the external-storage
 * folder Android/data/.pbe/background/. onCreateView fills two parallel lists, thumbnails in bimg
 * and names in listview_name, from database rows whose file still exists, then runs getbdata to
 * load the category JSON into the shared static data.jsonObj. startdownloading reads the "Miss U"
 * names from it and runs one ImageDownloadAndSave at a time, each task starting the next from
 * onPostExecute while cnt walks the name list. A tapped cell passes its full bitmap to
 * ccCommanUtil.background and finishes ccbackground.activity.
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

public class MissU extends Fragment {
    ProgressBar prog;
    CustomAdapter customAdapter;
    TextView noimgfound;
    View view;
    GridView background_list;
    /**
     * Base for image downloads; the JSON name is appended, so the remote path and the cached file
     * share the same name.
     */
    String url = "http://www.images.example/editor/img/";
    ccDataBase database;
    /**
     * Every name listed under "Miss U" in the JSON, in order; cnt indexes the one being fetched.
     */
    ArrayList<String> name;
    /**
     * Names shown in the grid; entry i always pairs with bimg entry i, and getCount returns this
     * size.
     */
    ArrayList<String> listview_name;
    /**
     * Thumbnails 150 pixels wide and 250 high, appended in step with listview_name.
     */
    ArrayList<Bitmap> bimg;
    public MissU() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_missu, container, false);
        try {
            // The folder and its parents are made before any read or write; a failure here is
            // ignored, and downloadImagesToSdCard tries mkdir again.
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
            // Rows saved earlier by insertbackground for this category. Only names whose file is
            // still on disk are shown, so a deleted file drops out of the grid while its row
            // stays.
            Cursor cursor=database.getbackground("Miss U");
            Log.println(Log.ASSERT,"count",""+cursor.getCount());

            if (cursor != null) {
                for (int i = 0; i < cursor.getCount();i++)
                {
                    // The cursor starts before the first row, so the i-th pass reads row i.
                    cursor.moveToNext();
                    Log.println(Log.ASSERT,"added",""+cursor.getString(cursor.getColumnIndex("name")));

                    try {
                        File f=new File(Environment.getExternalStorageDirectory()
                                +"/Android/data/.pbe/background/"+cursor.getString(cursor.getColumnIndex("name")));
                        if(f.exists()) {
                            // The thumbnail is added before its name; both lists grow together so
                            // a grid position indexes both.
                            bimg.add(ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(f.getAbsolutePath()), 150, 250));
                            listview_name.add(cursor.getString(cursor.getColumnIndex("name")));
                        }
                    }catch (Exception e){

                    }
                }

            }


            cursor.close();

        }catch (Exception e){}


        background_list=(GridView) view.findViewById(R.id.background_list);
        customAdapter = new CustomAdapter();
        background_list.setAdapter(customAdapter);
        background_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> arg0,
                                    final View arg1, final int pos, final long arg3) {
                // The name at the tapped position rebuilds the path; the file may have been
                // removed since its thumbnail was made, hence the check.
                try {
                    File f=new File(Environment.getExternalStorageDirectory()
                            +"/Android/data/.pbe/background/"+listview_name.get(pos));
                    if(!f.exists())
                    {
                        Toast.makeText(getContext(), "Sorry File not exist", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        // A full-size decode, not the thumbnail, goes into the static field, then
                        // the activity held in ccbackground.activity is finished.
                        ccCommanUtil.background = BitmapFactory.decodeFile(f.getAbsolutePath());

                        ccbackground.activity.finish();
                    }
                }catch (Exception e)
                {}
            }
        });

        // The fetch starts after the adapter is attached, so later additions only need
        // notifyDataSetChanged.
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
     * Fetches the category JSON. failed marks a missing or unparsable response, which stops any
     * download from starting.
     */
    private class getbdata extends AsyncTask<Void, Void, Void> {
        boolean failed=false;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner appears only when nothing cached is shown; with cached thumbnails the
            // grid stays visible during the fetch.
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

                    // Only the "photobackgroundeditor" object is kept, in the static data.jsonObj
                    // that the Rainy fragment also writes; each fetch replaces it.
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
            // Runs on the UI thread; a failed fetch hides the spinner and shows the no-image text
            // only when the grid is empty, otherwise the cached thumbnails stay.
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
     * Index into name of the download in flight; only ImageDownloadAndSave.onPostExecute advances
     * it.
     */
    int cnt=0;
    private void startdownloading(){
        try {
            // A missing "Miss U" key or an entry without "name" throws, which ends the loop but
            // keeps the names read so far.
            for (int i = 0; i < data.jsonObj.getJSONArray("Miss U").length(); i++) {
                JSONObject jsonItem = data.jsonObj.getJSONArray("Miss U").getJSONObject(i);

                // Storing each json item in variable
                name.add(jsonItem.getString("name"));
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        // Starts the chain with the first name. An empty list with nothing cached shows the
        // no-image text in place of the spinner.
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
        // If the hint arrives before onCreateView assigns the grid, the call fails and is ignored.
        if (isVisibleToUser == true) {
            try {
                background_list.smoothScrollToPosition(0);

            } catch (Exception e) {
            }
        }
    }


    // CustomAdapter for the grid
    public class CustomAdapter extends BaseAdapter {

        private LayoutInflater inflater = null;

        public CustomAdapter() {
            // Needs the fragment attached, since getContext supplies the inflater.
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            Log.println(Log.ASSERT,"size",""+listview_name.size());
            // The count comes from listview_name, so a name appended before its thumbnail would
            // make getView find no bitmap.
            return listview_name.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself; nothing reads items through the adapter.
            return position;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            View rowView = null;

            // A new row is inflated on every call; the recycled view v is not reused.
            rowView = inflater.inflate(R.layout.background_list, null);
            ImageView img= (ImageView) rowView.findViewById(R.id.img);

            try {
                // An index with no bitmap throws and leaves the cell empty.
                img.setImageBitmap(bimg.get(position));
            }catch (Exception e){}

            return rowView;
        }


    }


    private class ImageDownloadAndSave extends AsyncTask<String, Void, Bitmap> {
        String imgname="demo.jpg";
        public ImageDownloadAndSave(String s) {
            imgname=s;
        }

        @Override
        protected Bitmap doInBackground(String... arg0) {

            // The result is always null; the lists are filled by the Runnables posted inside
            // downloadImagesToSdCard.
            downloadImagesToSdCard(url + imgname,imgname);

            return null;
        }

        @Override
        protected void onPostExecute(final Bitmap imgBitmap) {

            try {
                // Refreshes the grid for whatever those Runnables added.
                customAdapter.notifyDataSetChanged();
                Log.println(Log.ASSERT,"sam refresh","data refresh");
            }catch (Exception e){
                e.printStackTrace();
            }



            // With three names, cnt goes 0→1 and starts the second, 1→2 starts the third, then 2→3
            // stops because 3 > 3 is false.
            cnt++;
            if(name.size()>cnt) {
                // While more names remain, both the spinner and the no-image text are hidden.
                prog.setVisibility(View.GONE);
                noimgfound.setVisibility(View.GONE);
                new ImageDownloadAndSave(name.get(cnt)).execute();
            }
            else
            {
                // The no-image text is shown at the end of the chain only when neither the cache
                // nor the downloads produced anything.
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
            if(listview_name.size()==0)
                prog.setVisibility(View.VISIBLE);

        }




        /*************  Download Image from the Url ******************/
        private void downloadImagesToSdCard(String downloadUrl,String imageName )  {
            try{
                // A malformed URL throws and is caught at the end, so onPostExecute still advances
                // the chain.
                URL url = new URL(downloadUrl); /* Making a url object */

                String sdCard = Environment.getExternalStorageDirectory()
                        + "/Android/data/.pbe/background/";
                File myDir = new File(sdCard, "");
                if (!myDir.exists()) {
                    myDir.mkdir();
                    Log.v("", "inside mkdir");
                }

                File file = new File(sdCard, imageName);
                // A name such as "../x.jpg" resolves outside the folder and returns with nothing
                // downloaded or shown.
                if (!file.getCanonicalPath().startsWith(myDir.getCanonicalPath() + File.separator)) {
                    return;
                }
                if (file.exists()) {
                    // Already cached: only show it if it belongs to this category
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            // A file loaded from the cursor at startup is also on disk, so it is
                            // skipped when it is listed already.
                            if (database.checkbackground("Miss U", imageName) && !listview_name.contains(imageName)) {

                                // imgname equals imageName here, because doInBackground passes
                                // imgname as both arguments.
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

                    // A cached file never triggers a network request, even when this category does
                    // not claim it.
                    return;
                }
                /* Making a connection */
                URLConnection ucon = url.openConnection();

            /* Defining InputStreams */
                InputStream is = null;

                HttpURLConnection httpConn = (HttpURLConnection) ucon;
                httpConn.setRequestMethod("GET");
                httpConn.connect();

                // Any other status leaves is null, so the read below throws and the catch deletes
                // the empty file.
                if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    is = httpConn.getInputStream();
                }

                // The file is created before reading, so a failed read leaves an empty or partial
                // file for the catch to remove.
                FileOutputStream fos = new FileOutputStream(file);
                // Copies in 1024-byte chunks until read returns -1 at end of stream.
                byte[] buffer = new byte[1024];
                int bufferLength = 0;
                try {
                    while ((bufferLength = is.read(buffer)) > 0) {
                        fos.write(buffer, 0, bufferLength);
                    }
                } catch (Exception e) {
                    // A refused or broken download leaves no file to pass as cached later.
                    fos.close();
                    file.delete();
                    // The outer catch logs it; no Runnable is posted, so the name is neither shown
                    // nor recorded.
                    throw e;
                } finally {
                    // Disconnects on both the normal and the failing path.
                    httpConn.disconnect();
                }
                fos.close();
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {

                            File f=new File(Environment.getExternalStorageDirectory()
                                    +"/Android/data/.pbe/background/"+imgname);
                            bimg.add(ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(f.getAbsolutePath()),150,250));
                            if(prog.getVisibility()==View.VISIBLE)
                                prog.setVisibility(View.GONE);
                            if(noimgfound.getVisibility()==View.VISIBLE)
                                noimgfound.setVisibility(View.GONE);

                            // Recording the name lets checkbackground accept the cached file on
                            // later runs and the cursor in onCreateView load it.
                            database.insertbackground("Miss U",""+imgname);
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
