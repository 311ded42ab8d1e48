/*
 * Shows a grid of "Garden" backgrounds, filled from a local cache and then from a remote
 * catalogue. onCreateView first shows thumbnails for names the local database lists for this
 * category whose files are still in the background folder. It then runs getbdata, which parses the
 * server response into the shared data.jsonObj. startdownloading collects the category's names and
 * starts a chain of ImageDownloadAndSave tasks, one name at a time, with cnt tracking the current
 * index. A tap stores the chosen image in ccCommanUtil.background and finishes the ccbackground
 * activity.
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

public class Garden extends Fragment
{
    View view;
    /**
     * name is the full catalogue list in server order; listview_name holds the names on screen,
     * and position i in it pairs with position i in bimg.
     */
    ArrayList<String> name, listview_name;
    ProgressBar prog;
    GridView background_list;
    CustomAdapter customAdapter;
    ArrayList<Bitmap> bimg;
    ccDataBase database;
    TextView noimgfound;
    /**
     * A download address is this prefix followed by the catalogue name exactly as received.
     */
    String url = "http://www.photoserver.example/photobackgroundeditor/img/";
    /**
     * Position in name of the current download; only the onPostExecute chain increments it, so at
     * most one download runs at a time.
     */
    int cnt = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_garden, container, false);
        try
        {
            // Creates every missing folder level; errors are swallowed, and the download step
            // later calls mkdir on the same folder.
            File mydir = new File(Environment.getExternalStorageDirectory() + "/Android/data/.pbe/background/");
            if (!mydir.exists())
            {
                mydir.mkdirs();
            }
        } catch (Exception e)
        {
        }
        database = new ccDataBase(getContext());
        name = new ArrayList<String>();
        listview_name = new ArrayList<String>();
        bimg = new ArrayList<Bitmap>();
        prog = (ProgressBar) view.findViewById(R.id.prog);
        noimgfound = (TextView) view.findViewById(R.id.noimgfound);

        try
        {
            // Database rows for this category; a row whose file no longer exists on storage is
            // left out of the grid.
            Cursor cursor = database.getbackground("Garden");
            Log.println(Log.ASSERT, "count", "" + cursor.getCount());
            if (cursor != null)
            {
                for (int i = 0; i < cursor.getCount(); i++)
                {
                    // A new cursor starts before row 0, so the first moveToNext reaches the first
                    // row.
                    cursor.moveToNext();
                    Log.println(Log.ASSERT, "added", "" + cursor.getString(cursor.getColumnIndex("name")));

                    try
                    {
                        File f = new File(Environment.getExternalStorageDirectory() + "/Android/data/.pbe/background/" + cursor.getString(cursor.getColumnIndex("name")));
                        if (f.exists())
                        {
                            // The bitmap goes in first and the name second; if the thumbnail step
                            // throws, neither is added and the two lists stay equal in length.
                            bimg.add(ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(f.getAbsolutePath()), 150, 250));
                            listview_name.add(cursor.getString(cursor.getColumnIndex("name")));
                        }
                    } catch (Exception e)
                    {
                    }
                }
            }
            cursor.close();
        } catch (Exception e)
        {

        }
        background_list = (GridView) view.findViewById(R.id.background_list);
        customAdapter = new CustomAdapter();
        background_list.setAdapter(customAdapter);
        // position is used as an index into listview_name because the adapter counts that list.
        background_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                try
                {
                    // Existence is rechecked, since the file may have been removed after its
                    // thumbnail was built.
                    File f = new File(Environment.getExternalStorageDirectory() + "/Android/data/.pbe/background/" + listview_name.get(position));
                    if (!f.exists())
                    {
                        Toast.makeText(getContext(), "Sorry File not exist", Toast.LENGTH_SHORT).show();
                    } else
                    {
                        // The decoded full image is placed in the static ccCommanUtil.background,
                        // then the activity is closed.
                        ccCommanUtil.background = BitmapFactory.decodeFile(f.getAbsolutePath());
                        ccbackground.activity.finish();
                    }
                } catch (Exception e)
                {

                }

            }
        });
        // Cached thumbnails are already loaded, so the grid shows them while the catalogue is
        // being fetched.
        getbackgrounddata();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    public void getbackgrounddata()
    {

        new getbdata().execute();
    }


    /**
     * The grid size is listview_name's size, and each cell displays the bimg bitmap at that
     * position.
     */
    public class CustomAdapter extends BaseAdapter
    {


        private LayoutInflater inflater = null;

        public CustomAdapter()
        {
            // getContext is used here, so the adapter must be created while the fragment is
            // attached.
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount()
        {
            Log.println(Log.ASSERT, "size", "" + listview_name.size());
            return listview_name.size();
        }

        @Override
        public Object getItem(int position)
        {
            // The position is returned as the item; click handling looks up the name separately.
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            final View rowView;

            // Every call inflates a fresh row, whatever convertView holds.
            rowView = inflater.inflate(R.layout.background_list, null);
            ImageView img = (ImageView) rowView.findViewById(R.id.img);
            try
            {
                // A position with no bitmap in bimg leaves the cell blank through the catch.
                img.setImageBitmap(bimg.get(position));
            } catch (Exception e)
            {
            }


            return rowView;
        }


    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Collects the "Garden" names from data.jsonObj, which getbdata has just set. If the array or
     * a "name" field is missing, the error is printed and the names gathered so far are kept.
     */
    private void startdownloading()
    {
        try
        {

            for (int i = 0; i < data.jsonObj.getJSONArray("Garden").length(); i++)
            {
                JSONObject jsonItem = data.jsonObj.getJSONArray("Garden").getJSONObject(i);
                name.add(jsonItem.getString("name"));
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        // The list is read anew for each view, so the chain starts at its top.
        cnt = 0;
        // If any name exists the chain begins at index 0. Otherwise, when no cached thumbnail is
        // shown, the empty message replaces the spinner.
        if (name.size() > cnt)
        {
            new ImageDownloadAndSave(name.get(cnt)).execute();
        }
        else if (listview_name.size() == 0)
        {
            prog.setVisibility(View.GONE);
            noimgfound.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Processes one name. The file work runs in doInBackground, and onPostExecute refreshes the
     * grid and starts the next name's task.
     */
    private class ImageDownloadAndSave extends AsyncTask<String, Void, Bitmap>
    {
        String imgname = "demo.jpg";

        public ImageDownloadAndSave(String name)
        {
            imgname = name;
        }

        @Override
        protected Bitmap doInBackground(String... arg0)
        {
            // Nothing is returned; new thumbnails are added by runnables posted to the UI thread.
            downloadImagesToSdCard(url + imgname, imgname);
            return null;
        }


        @Override
        protected void onPostExecute(final Bitmap bitmap)
        {
            try
            {
                // Runnables posted during doInBackground sit ahead of this call in the main thread
                // queue, so the lists already hold the new entry at refresh time.
                customAdapter.notifyDataSetChanged();
                Log.println(Log.ASSERT, "sam refresh", "data refresh");
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            // Example: two names give tasks for cnt 0 and 1. After the second, cnt is 2, no task
            // follows, and the empty message appears only if listview_name is still empty.
            cnt++;
            if (name.size() > cnt)
            {
                // Both indicators are hidden while more names remain, even before any thumbnail
                // has been added.
                prog.setVisibility(View.GONE);
                noimgfound.setVisibility(View.GONE);
                new ImageDownloadAndSave(name.get(cnt)).execute();
            } else
            {
                if (listview_name.size() == 0)
                {
                    prog.setVisibility(View.GONE);
                    noimgfound.setVisibility(View.VISIBLE);
                }
            }

            super.onPostExecute(bitmap);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // The spinner appears only if the grid has nothing yet.
            if (listview_name.size() == 0)
            {
                prog.setVisibility(View.VISIBLE);
            }

        }


        /**
         * Puts one image into the background folder. A file already on disk is shown only if the
         * database has it under this category; otherwise it is downloaded in 1024-byte chunks,
         * inserted into the database and added to the grid.
         */
        private void downloadImagesToSdCard(String downloadUrl, String imageName)
        {


            try
            {
                URL url = new URL(downloadUrl);


                String sdCard =
                        Environment.getExternalStorageDirectory() + "/Android/data/.pbe/background/";
                File myDir = new File(sdCard, "");

                if (!myDir.exists())
                {
                    myDir.mkdir();
                    Log.v("", "inside mkdir");
                }


                File file = new File(sdCard, imageName);
                // A name whose canonical path falls outside the background folder is ignored, and
                // nothing is fetched or written. For example, "../x.jpg" points to the folder's
                // parent.
                if (!file.getCanonicalPath().startsWith(myDir.getCanonicalPath() + File.separator))
                {
                    return;
                }
                // The file on disk may belong to another category or an earlier run. It is added
                // only if checkbackground confirms "Garden" and listview_name does not already
                // have it, which avoids duplicating thumbnails from onCreateView.
                if (file.exists())
                {

                    // The lists and views are changed on the UI thread, where the adapter reads
                    // them.
                    getActivity().runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            if (database.checkbackground("Garden", imageName) && !listview_name.contains(imageName))
                            {
                                File f = new File(Environment.getExternalStorageDirectory() + "/Android/data/.pbe/background/" + imgname);
                                bimg.add(ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(f.getAbsolutePath()), 150, 250));
                                if (prog.getVisibility() == View.VISIBLE)
                                {
                                    prog.setVisibility(View.GONE);
                                }

                                if (noimgfound.getVisibility() == View.VISIBLE)
                                {
                                    noimgfound.setVisibility(View.GONE);
                                }
                                listview_name.add(imgname);
                            }

                        }
                    });
                } else
                {
                    /*
                     * Define InputStreams to read from the URLConnection.
                     */
                    URLConnection ucon = url.openConnection();
                    InputStream inputStream = null;
                    HttpURLConnection httpConn =
                            (HttpURLConnection) ucon;
                    httpConn.setRequestMethod("GET");
                    httpConn.connect();

                    if (httpConn.getResponseCode()
                            == HttpURLConnection.HTTP_OK)
                    {
                        inputStream = httpConn.getInputStream();
                    }
                    // The file exists on disk from this point, before the first byte is read.
                    FileOutputStream fos = new FileOutputStream(file);
                    /*
                     * Read bytes to the Buffer until there is nothing more to
					 * read(-1).
					 */

                    byte[] buffer = new byte[1024];
                    int bufferLength;


                    try
                    {
                        // A return of -1 marks end of stream and stops the loop, and only the
                        // bytes actually read are written.
                        while ((bufferLength = inputStream.read(buffer)) > 0)
                        {
                            fos.write(buffer, 0, bufferLength);
                        }
                    } catch (Exception e)
                    {
                        // A refused or broken download leaves no file to pass as cached later.
                        fos.close();
                        file.delete();
                        throw e;
                    } finally
                    {
                        httpConn.disconnect();
                    }
                    fos.close();
                    try
                    {
                        // The name is inserted and displayed only after the file has been fully
                        // written and closed.
                        getActivity().runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                File f = new File(Environment.getExternalStorageDirectory() + "/Android/data/.pbe/background/" + imgname);
                                bimg.add(ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(f.getAbsolutePath()), 150, 250));
                                if (prog.getVisibility() == View.VISIBLE)
                                {
                                    prog.setVisibility(View.GONE);
                                }

                                if (noimgfound.getVisibility() == View.VISIBLE)
                                {
                                    noimgfound.setVisibility(View.GONE);
                                }

                                // This row lets later runs find the file through checkbackground
                                // and skip downloading it again.
                                database.insertbackground("Garden", "" + imgname);

                                listview_name.add(imgname);
                            }
                        });
                    } catch (Exception e)
                    {
                        // The fragment is gone, so nothing records the name: fetch it again later.
                        file.delete();
                    }
                }


            } catch (Exception e)
            {
                // Any other error is printed, and onPostExecute still advances to the next name.
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests the catalogue each time the view is created and stores its inner
     * "photobackgroundeditor" object in the static data.jsonObj, which startdownloading reads.
     */
    private class getbdata extends AsyncTask<Void, Void, Void>
    {

        boolean failed = false;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            if (listview_name.size() == 0)
            {
                try
                {
                    prog.setVisibility(View.VISIBLE);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

        }

        @Override
        protected Void doInBackground(Void... arg0)
        {
            ccServiceHandler sh = new ccServiceHandler();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall("http://photoserver.example/photobackgroundeditor/getdata.php", 1);

            if (jsonStr != null)
            {
                try
                {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    data.jsonObj = jsonObj.getJSONObject("photobackgroundeditor");

                } catch (Exception e)
                {
                    e.printStackTrace();
                    // A parse error or a missing "photobackgroundeditor" key is handled the same
                    // as no response.
                    failed = true;
                }
            } else
            {
                failed = true;
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // A failed fetch starts no downloads. The spinner hides, and the empty message shows
            // only if no cached thumbnail is listed.
            if (failed)
            {
                prog.setVisibility(View.GONE);
                if (listview_name.size() == 0)
                {
                    prog.setVisibility(View.GONE);
                    noimgfound.setVisibility(View.VISIBLE);
                }
            } else
            {
                startdownloading();
            }


            super.onPostExecute(result);
        }

    }


    /**
     * Becoming visible scrolls the grid back to its first cell. If this runs before onCreateView,
     * background_list is null and the catch ignores the error.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser)
        {
            try
            {
                background_list.smoothScrollToPosition(0);
            } catch (Exception e)
            {
            }
        }
    }

}
