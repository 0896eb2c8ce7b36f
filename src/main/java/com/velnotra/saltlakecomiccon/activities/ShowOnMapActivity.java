/*
 * Shows an event map full-screen in a zoomable image view, optionally with an orange marker drawn
 * at coordinates passed in the intent. onCreate reads the mark and map id, and onResume calls
 * setUpImages, which takes one of three paths. With no map id, it builds a swipeable pager of
 * every event map. With a map id, it downloads the one matching map through Picasso into
 * new_target. When the store has no event maps, it uses the cached map image or downloads it
 * through target. Once a bitmap arrives, addMapMarker scales the mark to the map width and draws
 * it on a copy of the map. DataStore is shared state: its event_maps list chooses the path, and
 * its mapImage caches the downloaded map for later visits.
 */
package com.velnotra.saltlakecomiccon.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.kr4.kr4lib.views.ExtendedViewPager;
import com.kr4.kr4lib.views.TouchImageView;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.adapters.PhotoGalleryPagerAdapter;
import com.velnotra.saltlakecomiccon.model.EventMaps;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ShowOnMapActivity extends DetailViewActivity {


    /**
     * Marker position from the intent, measured on a map 1644 px wide; addMapMarker scales it up
     * for wider maps. Values at or below 0.001, including the default 0 when the extra is missing,
     * mean no marker.
     */
    protected double xMark;
    protected  double yMark;
    private EventMaps m;
    private EventMaps selectedMap;
    /**
     * Id of the single map to show; null or empty selects the pager of all maps.
     */
    protected String map_id;

    /**
     * When true, setUpImages returns at once and nothing is loaded.
     */
    protected Boolean no_map=false;
    protected TouchImageView imageView;
    protected LinearLayout mapScroll;
    protected HorizontalScrollView hsv;
    protected ImageView img;
    protected String booth,description;
    protected LinearLayout mainBody;

    private static final int CONTENT_VIEW_ID = 10101010;
    /**
     * Bitmap of the selected map, set by new_target. addMapMarker draws on a copy, so this bitmap
     * never gets a marker and can be redrawn with a single one.
     */
    protected Bitmap map_bitmap;
    protected ExtendedViewPager viewPager;


    @Override
    public String getTrackingName() {
        return "MapActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_on_map);
        imageView = (TouchImageView) findViewById(R.id.mapTouchImageView);
        mainBody = (LinearLayout) findViewById(R.id.mainBody);

        xMark = getIntent().getDoubleExtra("xMark",0);
        yMark = getIntent().getDoubleExtra("yMark",0);
        map_id = getIntent().getStringExtra("map_id");

        setupHeader("SHOW ON MAP");

    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, not only the first, so the map is reloaded and the hint toasts
        // shown again each time the activity returns to the foreground.
        setUpImages();

    }

    /**
     * Scale factor and scaled marker position from the last addMapMarker call.
     */
    public float ratio;
    public float x_pos;
private float zoom_x;
private float zoom_y;

    public float y_pos;

    /**
     * URL of the large image, set just before new_target's load starts and read only by its
     * onBitmapFailed.
     */
    private String solo_image_url;
    /**
     * Receives the single map chosen by map_id. Picasso holds a Target only weakly, so keeping it
     * in a field stops it being collected before the load ends.
     */
    private Target new_target = new Target() {



        @Override
        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
            Log.i("STOP","NEW TARGET COMPLETE");


            // map_bitmap must be set before addMapMarker runs, because addMapMarker draws from it.
            runOnUiThread(new Runnable() {
                @Override public void run() {

                    if(bitmap!=null){
                        map_bitmap=bitmap;
                        imageView.setImageBitmap(map_bitmap);
                        addMapMarker();

                    }

                }
            });
        }

        // On this path map_bitmap is never set and no marker is drawn. On success the image is
        // fitted to the view; on a second failure the download-fail picture is shown centred.
        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
           Log.i("STOP","NEW TARGET FAILED");

            // failsafe: load the big image straight into the view

            Picasso.with(getApplicationContext())
                    .load(solo_image_url)
                    .into(imageView, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {

                            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);


                            runOnUiThread(new Runnable() {
                                @Override public void run() {



                                }
                            });
                        }
                        @Override
                        public void onError() {

                            Log.i("STOP","FAILED TO LOAD IMAGE");

                            imageView.setImageResource(R.drawable.downloadfail);
                            imageView.setScaleType(ImageView.ScaleType.CENTER);

                        }
                    });


        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            Log.i("STOP","NEW TARGET LOAD");

        }

    };

    /**
     * Receives the event-wide map when the store has no event maps. It caches the bitmap in
     * DataStore first, so the next visit takes the cached branch of setUpImages. It draws the
     * marker only when both coordinates exceed 0.001, else it shows the plain map.
     */
    private Target target = new com.squareup.picasso.Target() {


        @Override
        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
            runOnUiThread(new Runnable() {
                @Override public void run() {

                    if(bitmap!=null){

                        Log.i("STOP","LOADED MAP IMAGE");




                        DataStore.getInstance(getApplicationContext()).setMapImage(bitmap,getApplicationContext() );

                        if(DataStore.getInstance(ShowOnMapActivity.this).mapImage!=null){
                            if(xMark>.001 && yMark>.001){
                                addMapMarker();
                            } else {
                                setMapBitmap();
                            }
                        }

                    } else {
                        Log.i("STOP","BITMAP VALUE NULL");
                    }
                }});
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            Log.i("STOP","FAILED TO LOAD IMAGE");

            imageView.setImageResource(R.drawable.downloadfail);

            imageView.setScaleType(ImageView.ScaleType.CENTER);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };

    private Target multi_target = new com.squareup.picasso.Target() {


        @Override
        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
            runOnUiThread(new Runnable() {
                @Override public void run() {

                    if(bitmap!=null){
                        DataStore.getInstance(getApplicationContext()).setMapImage(bitmap,getApplicationContext() );
                    } else {
                        Log.i("STOP","BITMAP VALUE NULL");
                    }
                }});
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };

    /**
     * map_id is the same on every pass of the loop, so all maps take the same branch: either every
     * file name joins map_array for the pager, or only the map whose id matches is loaded and
     * shown.
     */
    private void setUpImages(){



        if(this.no_map){

            return;
        }  else {
            viewPager = (ExtendedViewPager) findViewById(R.id.view_pager);
        }
        if(DataStore.getInstance(this).event_maps.size()>0){

            List<String> map_array = new ArrayList<String>();

            for (int x = 0; x < DataStore.getInstance(this).event_maps.size(); x++) {

                m = DataStore.getInstance(this).event_maps.get(x);

                // An empty map_id counts the same as a missing one. In this mode the header shows
                // the first map's name, the page the swiper opens on.
                if(map_id == null || map_id.equals("")){ // map id is not present, so do the full swiper


                    if(x == 0 && "".equals(m.name)) {

                        setupHeader("Map " + (x + 1)); // fallback to a map number, from 1


                    } else if(x == 0) {

                        setupHeader(m.name);

                    }


                    map_array.add(m.file_name);

                    // Shown once, with the first map.
                    if(x == 0 && DataStore.getInstance(this).event_maps.size()>1) {
                        Toast.makeText(this, "Map 1 of " + DataStore.getInstance(this).event_maps.size() + ". Swipe to change >>", Toast.LENGTH_LONG).show();
                    } else if(x == 0) {
                        Toast.makeText(this, "Map 1 of " + DataStore.getInstance(this).event_maps.size() + ".", Toast.LENGTH_LONG).show();

                    }
                } else { // we have map id and let's instead show only that one

                    // Single-map mode hides the pager so only the touch image view shows the map.
                    if(viewPager!=null){
                        viewPager.setVisibility(View.GONE);

                    }
                    // m.id must be non-null, or this throws. selectedMap stays null if no map id matches,
                    // and then addMapMarker falls back to DataStore.mapImage.
                    if(m.id.equals(map_id)){
                        selectedMap = m;


                        if("".equals(m.name)) {

                            setupHeader("Map " + (x + 1)); // fallback to a map number, from 1


                        } else {

                            setupHeader(m.name);

                        }
                        // getRealSize exists only from API level 17. Older devices throw
                        // NoSuchMethodError and fall back to getSize, which leaves out the system
                        // decorations.
                        Display display = getWindowManager().getDefaultDisplay();

                        Point p = new Point();
                        try {
                            display.getRealSize(p);
                        } catch (NoSuchMethodError error) {
                            display.getSize(p);
                        }

                        int mScreenWidth = p.x;
                        int mScreenHeight = p.y;

                        solo_image_url = "http://appcache.example/attachments/media/big"+m.file_name;

                        // Placeholder shown until new_target receives the smaller tmp image; if
                        // that load fails, new_target loads solo_image_url instead.
                        imageView.setImageResource(R.drawable.loadingimage);
                        Picasso.with(this)
                                .load("http://appcache.example/attachments/tmp"+m.file_name)
                                .into(this.new_target);

                        Toast.makeText(this,"Double tap or pinch to zoom. ", Toast.LENGTH_LONG).show();
                    }

                }
            }
            // map_array is non-empty only in pager mode. The pager gets one page per file name and
            // opens on page 0, the map named in the header.
            if(map_array.size()>0){

                Log.i("STOP","PHOTO GALLERY PAGE ADAPTERS: "+map_array.size());
                PhotoGalleryPagerAdapter pagerAdapter = new PhotoGalleryPagerAdapter(ShowOnMapActivity.this, map_array);
                viewPager.setAdapter(pagerAdapter);
                viewPager.setCurrentItem(0);


            }

        } else {
            // No event maps: the pager is hidden and the event-wide map is shown from the cache
            // when present, else it is downloaded by event id into target.
            if(viewPager!=null){
                viewPager.setVisibility(View.GONE);

            }
            if(DataStore.getInstance(this).mapImage!=null){


                if(xMark>.001 && yMark>.001){
                    addMapMarker();
                } else {
                    imageView.setImageBitmap(DataStore.getInstance(this).mapImage);
                }
            } else {



                Picasso.with(getApplicationContext())
                        .load("http://appcache.example/mobileApp/loadMap/" + DataStore.getInstance(this).getCurrentEventID())
                        .into(target);


            }


            setupHeader("SHOW ON MAP");
            Toast.makeText(this,"Double tap or pinch to zoom. ", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void backClicked() {
        finish();
    }

    /**
     * With event maps, it uses selectedMap's size and map_bitmap; without them, it uses
     * DataStore.mapImage. Example: a map 3288 px wide gives map_ratio 3288 / 1644 = 2, so a mark
     * at (100, 50) becomes (200, 100). Maps 1644 px wide or narrower keep the mark as given.
     */
    private  void addMapMarker(){


        long maxMemory = Runtime.getRuntime().maxMemory() / (1024*1024);

        int result = Double.compare(maxMemory, 32);
        Bitmap mapImage = DataStore.getInstance(this).mapImage;
        if (DataStore.getInstance(this).event_maps.size() > 0) {

            // If the view is not ready, the else branch calls this method again after 500 ms on a
            // Timer thread.
            if (imageView != null) {

                Log.i("NOT NULL","IMAGE VIEW NOT NULL");

                x_pos = (float) xMark;
                y_pos = (float) yMark;
                float mapWidth;
                double mapHeight;
                float defaultWidth = 1644F;
                if (selectedMap != null) {
                    mapWidth = (float) selectedMap.width;
                    mapHeight = selectedMap.height;
                } else {
                    mapWidth = mapImage.getWidth();
                    mapHeight = mapImage.getHeight();
                }

                float rect_x = x_pos;
                float rect_y = y_pos;


                // scale the marker position for maps wider than the default width
                float pan_x = 0, pan_y = 0;
                // When xMark is not zero, ratio equals map_ratio. y is scaled by the same factor
                // so both axes stretch alike.
                if (mapWidth > defaultWidth) {

                    float map_ratio = mapWidth / defaultWidth;
                    pan_x = rect_x * map_ratio;
                    x_pos = pan_x;
                    ratio = x_pos / rect_x;

                    pan_y = rect_y * ratio;
                    y_pos = pan_y;

                }

                BitmapFactory.Options myOptions = new BitmapFactory.Options();
                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.map_marker_orange, myOptions);

                Bitmap mutableBitmap = null;
                try {

                    // This uses selectedMap and map_bitmap, so it relies on the single-map path. If selectedMap is
                    // null this throws a NullPointerException, which the OutOfMemoryError catch
                    // does not handle.
                    mutableBitmap = Bitmap.createBitmap((int) selectedMap.width, (int) selectedMap.height, Bitmap.Config.RGB_565);
                    zoom_x = x_pos;
                    zoom_y = y_pos;
                    Canvas canv = new Canvas(mutableBitmap);
                    canv.drawBitmap(map_bitmap, 0, 0, null);

                    // The marker bitmap's top-left corner is placed 25 px left of and 80 px above
                    // the scaled mark.
                    canv.drawBitmap(bmp, (int)x_pos-25, (int)y_pos-80, null);
                    // The marker is decoded anew on each call, so it is recycled once drawn.
                    bmp.recycle();
                    imageView.setImageDrawable(new BitmapDrawable(getResources(), mutableBitmap));

                    Log.i("MAP DIMENSIONS","X:"+selectedMap.width+" - Y:"+selectedMap.height);
                } catch(java.lang.OutOfMemoryError err){
                    imageView.setVisibility(View.GONE);
                }

            } else {

                // failsafe: try again later
                Timer timer = new Timer();
                TimerTask doAsynchronousTask = new TimerTask() {
                    @Override
                    public void run() {
                        addMapMarker();
                    }
                };
                timer.schedule(doAsynchronousTask, 500);
            }

        } else if(mapImage == null){
            imageView.setVisibility(View.GONE);
        } else {

            x_pos = (float) xMark;
            y_pos = (float) yMark;
            int mapWidth;
            int mapHeight;
            float defaultWidth = 1644F;

            // Same scaling as above, but from the cached image's own size.
            mapWidth = mapImage.getWidth();
            mapHeight = mapImage.getHeight();


            float rect_x = x_pos;
            float rect_y = y_pos;

            float pan_x =0, pan_y = 0;
            if (mapWidth > defaultWidth) {
                float map_ratio = mapWidth/defaultWidth;
                pan_x = rect_x*map_ratio;
                x_pos = pan_x;
                ratio = x_pos/rect_x;

                pan_y = rect_y*ratio;
                y_pos = pan_y;
            }

            BitmapFactory.Options myOptions = new BitmapFactory.Options();

            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.map_marker_orange, myOptions);
            // RGB_565 takes 2 bytes per pixel, half of ARGB_8888, and keeps no alpha. For example,
            // a 3288 x 2000 copy needs about 13 MB.
            Bitmap mutableBitmap = Bitmap.createBitmap(mapImage.getWidth(),mapImage.getHeight(), Bitmap.Config.RGB_565);
            zoom_x = x_pos;
            zoom_y = y_pos;
            Canvas canv = new Canvas(mutableBitmap);
            canv.drawBitmap(mapImage, 0, 0, null);

            canv.drawBitmap(bmp, (int)x_pos - 25, (int) y_pos - 80, null);
            bmp.recycle();
            imageView.setImageDrawable(new BitmapDrawable(getResources(), mutableBitmap));
            Log.i("MAP DIMENSIONS 2 ","X:"+mapWidth+" - Y:"+mapHeight);


        }

        // The scheduled task is empty; it cancels its Timer so the Timer's thread ends.
        final Timer timer = new Timer();
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
            }

        };
        timer.schedule(doAsynchronousTask, 200);


    }
    /**
     * Shows the cached map without a marker; target calls this when no mark was given.
     */
    public void setMapBitmap(){
        imageView.setImageBitmap(DataStore.getInstance(this).mapImage);
    }


}
