/*
 * Builds a checkable list of the folders on external storage that hold images or videos, with the
 * number of files in each, and keeps each folder's total byte size in pathSizes. onCreate inflates
 * the action-bar view that holds the Done button, and onStart installs that view and checks for
 * the storage read permission. onRequestPermission then builds the list once: getDeviceImagePaths
 * scans MediaStore, nameToPath and folderName turn file paths into folder paths and labels, and
 * folders named in the "folders_list" extra start checked. selectedPaths is static, so all
 * instances share it, and onCreate resets it to empty.
 */
package com.sec.android.autobackup.ui;

import android.app.ActionBar;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.sec.android.autobackup.R;
import com.sec.android.autobackup.tvbackup.ADBPermissionActivity;
import com.sec.android.autobackup.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Lets the user pick media folders on external storage. Done hands the chosen folder paths and their
 * combined byte size back to the caller.
 */
public class FileListDisplayActivity extends ADBPermissionActivity {
    String TAG;
    /**
     * Folder paths the caller passes under the "folders_list" extra; null when that extra is
     * absent.
     */
    ArrayList folders_list;
    /**
     * Folders to pre-check: folders_list itself, or a new empty list when it was null.
     */
    ArrayList alreadyPresent;

    TextView doneButton;

    public SharedPreferences settings;

    ListView mainListView;
    FileListAdapter listAdapter;
    View menuView;
    /**
     * Paths of the pre-checked folders, gathered while the list is built; static, so it outlives
     * the instance.
     */
    static ArrayList selectedPaths;
    HashMap pathSizes;    //sizes of the listed folders, keyed by folder path
    /**
     * Done text color while enabled; LIGHT_TEXT is its color while disabled.
     */
    static final int DARK_TEXT = Color.parseColor("#222222");
    static final int LIGHT_TEXT = Color.parseColor("#999999");
    CheckBox chkAll;
    /**
     * getDeviceImagePaths keeps only files whose path contains this prefix when isTvAdb is true.
     */
    public static final String   internalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    private static boolean flag = false;

    @Override    //this method is called only once
    public void onCreate(Bundle savedInstanceState) {

        TAG = this.getClass().getName();
        Log.d(TAG, "onCreate: ");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        Bundle bundle = getIntent().getExtras();
        folders_list = bundle.getStringArrayList("folders_list");

        // To display the notification bar
        Window window = getWindow();
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.adb_screen_bg_color));
        }
        LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because onStart hands it to the action bar as the custom view;
        // the Done button lives in this view, not in the activity layout.
        menuView = inflator.inflate(R.layout.folder_select_menu_layout, null);
        pathSizes = new HashMap();

        selectedPaths = new ArrayList();
        mainListView = (ListView) findViewById(R.id.list);

        doneButton = (TextView) menuView.findViewById(R.id.done);

        // Done starts disabled and light; onRequestPermission enables it once a folder is
        // pre-checked or every listed folder is.
        doneButton.setEnabled(false);
        doneButton.setTextColor(LIGHT_TEXT);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart: ");
        ActionBar actionbar = getActionBar();
        if(actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setDisplayShowCustomEnabled(true);
            actionbar.setDisplayShowTitleEnabled(false);
            actionbar.setCustomView(menuView);
        }

        // Set on each start, but setOnClickListener replaces the earlier listener, so only one is
        // attached.
        doneButton.setOnClickListener(new DoneClickListener(this));
        // The folder list is built in onRequestPermission rather than here, because reading
        // MediaStore needs this permission.
        checkForPermissions("android.permission.READ_EXTERNAL_STORAGE");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: ");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
    }

    @Override
    protected void onRequestPermission(int requestType, String permission) {
        LogUtil.d(TAG, "onRequestPermission()");

        // Check for storage permission
        if(permission.equals("android.permission.READ_EXTERNAL_STORAGE")) {
            // Request type 1 builds the list, type 2 closes the screen and type 3 shows the
            // manage-permission dialog; any other type does nothing.
            switch (requestType) {
                case 1:
                    // The list is built only while listAdapter is null, so later starts keep the
                    // existing list and the user's checks.
                    if (listAdapter == null) {
                        Log.d(TAG, "onRequestPermission: listadapter is null, creating new");
                        HashMap filePaths = new HashMap();
                        ArrayList list = new ArrayList();
                        // paths receives folder -> first file path seen; the returned map holds
                        // folder -> number of media files, and pathSizes is filled as a side
                        // effect.
                        HashMap paths = getDeviceImagePaths(true,filePaths);//store filepaths as hashmap<Path of folder,file path>
                        if(folders_list == null){
                            alreadyPresent = new ArrayList();		//newly created empty ArrayList
                        }else{
                            alreadyPresent = folders_list;
                        }

                        // A non-empty preselection enables Done even if some of those paths do not
                        // turn up in the scan.
                        if(alreadyPresent.size() > 0){
                            doneButton.setEnabled(true);
                            doneButton.setTextColor(DARK_TEXT);
                        }

                        boolean selectAll = true;				//stays true only if every folder is already selected

                        Set set = paths.keySet();
                        Iterator iterator = set.iterator();
                        while(iterator.hasNext()){
                            String name = (String) iterator.next();
                            Integer num = (Integer) paths.get(name);
                            String fileName = folderName(name);
                            int imageSource = getImageId(fileName);
                            // Each folder becomes an item labelled with its last path segment and
                            // showing its file count; it starts checked only when the caller
                            // listed the exact same path string.
                            list.add(new FileListItem(this,name,fileName,num,imageSource));
                            //check whether the folder was already selected
                            if(!alreadyPresent.contains(name)){
                                (((FileListItem) list.get(list.size()-1))).setChecked(false);
                                selectAll = false;
                            }
                            else{
                                (((FileListItem) list.get(list.size()-1))).setChecked(true);
                                // Only pre-checked folders that the scan found are copied into
                                // selectedPaths; listed paths that have no media are dropped.
                                selectedPaths.add(name);
                            }

                        }

                        listAdapter = new FileListAdapter(this,this, list);
                        mainListView.setAdapter(listAdapter);
                        mainListView.setOnItemClickListener(new FileListItemClickListener(this));
                        chkAll = (CheckBox) findViewById(R.id.checkAll);

                        // With no folders found the loop never runs and selectAll stays true, so
                        // the box starts checked and Done is enabled.
                        if(selectAll){
                            chkAll.setChecked(true);
                            doneButton.setEnabled(true);
                            doneButton.setTextColor(DARK_TEXT);
                        }
                        chkAll.setOnClickListener(new SelectAllClickListener(this));
                    }
                    break;
                case 2:
                    finish();
                    break;
                case 3:
                    showManagePermissionDialog(permission);
                    break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = false;
        switch (item.getItemId()){
            case (android.R.id.home):
                int count = listAdapter.getCount();
                ArrayList list = listAdapter.getItems();
                Long sizeOfSelectedItems = 0L;
                for(int i = 0;i < count;i++){
                    FileListItem folderItem = (FileListItem) list.get(i);
                    if(folderItem.isChecked()){
                        sizeOfSelectedItems = sizeOfSelectedItems + (Long)pathSizes.get(folderItem.getPath());
                    }
                }

                // The up arrow closes the screen with finish() and no setResult call here; other
                // menu items go to the superclass.
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Every folder gets the same icon; fileName does not affect the result.
     */
    private int getImageId(String fileName){
        return R.drawable.floder_usb_backup_ic;
    }

    //commit the changes done to the database
    public void savePreferences(Context context,ArrayList paths,Long size){
        // Stores the chosen paths as a string set under "filePathSave" in the private "adb_prefs"
        // file, so duplicates collapse and order is lost. The total size goes under "total_size"
        // and a fixed marker string under "SelectedFilePath".
        Set set;
        set = new HashSet();
        settings=context.getSharedPreferences("adb_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor=settings.edit();
        set.addAll(paths);
        prefEditor.putString("SelectedFilePath", "SelectedFilePath");
        prefEditor.putStringSet("filePathSave", set);
        prefEditor.putLong("total_size", size);
        // commit() writes synchronously, so the values are on disk before this method returns.
        prefEditor.commit();
        return;
    }

    //read the value stored in database
    private ArrayList fetchPathsFromDB(){
        // Reads back the set savePreferences wrote; when nothing was stored the result is an empty
        // list, never null.
        ArrayList paths;
        paths = new ArrayList();
        SharedPreferences prefs=getSharedPreferences("adb_prefs", Context.MODE_PRIVATE);
        Set<String> set;
        set = prefs.getStringSet("filePathSave", null);
        if(set != null){
            paths.addAll(set);
        }
        return paths;
    }

    /*
    A rough idea of how this works
        1.Create a Cursor containing the data_path,the ID of the file,and the size of the file
        2. Check the folder of the files, increment the count, add the size
        3. These Cursors are then closed
     */
    @SuppressWarnings("deprecation")
    public HashMap getDeviceImagePaths(boolean isTvAdb,HashMap paths)
    {
        // Maps folder path -> number of image and video files in it; this map is the result.
        HashMap folderCounts = new HashMap();
        String pathFileName = "";
        String result = "";
        File file = null;

        // Get Image Cursor
        String[] columns = new String[] {
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.SIZE};
        String orderBy = MediaStore.Images.ImageColumns._ID;
        // Each row gives a file's path and its size in bytes; rows are read by position in _ID
        // order.
        Cursor imageCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, orderBy);

        //check the eligible file path
        int size = 0;
        if(imageCursor!=null) {
            size = imageCursor.getCount();
        }
        for (int i = 0; i < size; i++) {
            imageCursor.moveToPosition(i);
            int dataColumnIndex = imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            int sizeColumnIndex = imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE);

            file = new File(imageCursor.getString(dataColumnIndex));
            // Rows whose file no longer exists on disk are skipped, so stale MediaStore entries
            // add neither count nor size.
            if (file.exists()) {
                pathFileName = imageCursor.getString(dataColumnIndex);
                Long filesize = imageCursor.getLong(sizeColumnIndex);
                //skip the welcome image
                if(pathFileName.contains("!$&Welcome@#Image.jpg")){
                    continue;
                }
                // With isTvAdb true, only files whose path contains internalPath anywhere are
                // kept; onRequestPermission always passes true.
                if(isTvAdb == true){
                    if(pathFileName.contains(internalPath)){
                        result = nameToPath(pathFileName);
                    }
                    else{
                        continue;
                    }
                }else{
                    result = nameToPath(pathFileName);
                }

                //count the files and add up the sizes per folder
                if(folderCounts.containsKey(result)){
                    // Example: /s/DCIM/a.jpg (100 bytes) then /s/DCIM/b.jpg (50 bytes) give
                    // /s/DCIM a count of 1 then 2 and a size of 100 then 150, while paths keeps
                    // /s/DCIM/a.jpg from the first file.
                    int val = ((Integer)folderCounts.get(result)).intValue();
                    folderCounts.put(result, val + 1);
                    // A pathSizes entry always exists here, because the else branch puts
                    // folderCounts and pathSizes entries together.
                    Long sizeNumber = (Long)pathSizes.get(result);
                    sizeNumber = sizeNumber + filesize;
                    pathSizes.put(result, sizeNumber);
                }
                else{
                    // The first file of a folder sets count 1 and its own size, and is remembered
                    // as the folder's sample path in paths.
                    folderCounts.put(result, 1);
                    paths.put(result, pathFileName);
                    pathSizes.put(result, filesize);
                }
            }
        } //end of for loop, image folders data acquired
        if(imageCursor!=null)
            imageCursor.close();

        //get video list
        columns = new String[] {

                MediaStore.Video.VideoColumns.DATA,MediaStore.Video.VideoColumns._ID,MediaStore.Video.VideoColumns.SIZE};
        orderBy = MediaStore.Images.ImageColumns._ID;
        // Videos go into the same three maps, so a folder with 2 images and 1 video counts 3 files
        // and sums all three sizes; the welcome-image check is not repeated here.
        imageCursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, orderBy);

        size = 0;
        if (imageCursor != null) {
            size = imageCursor.getCount();
        }

        for (int i = 0; i < size; i++) {
            imageCursor.moveToPosition(i);
            int dataColumnIndex = imageCursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA);
            int sizeColumnIndex = imageCursor.getColumnIndex(MediaStore.Video.VideoColumns.SIZE);
            file = new File(imageCursor.getString(dataColumnIndex));
            if (file.exists()) {
                pathFileName = imageCursor.getString(dataColumnIndex);
                Long filesize = imageCursor.getLong(sizeColumnIndex);
                if (isTvAdb == true) {
                    if (pathFileName.contains(internalPath)) {
                        result = nameToPath(pathFileName);
                    } else {
                        continue;
                    }
                } else{
                    result = nameToPath(pathFileName);
                }

                if(folderCounts.containsKey(result)){
                    int val = ((Integer)folderCounts.get(result)).intValue();
                    folderCounts.put(result, val + 1);
                    Long sizeNumber = (Long)pathSizes.get(result);
                    sizeNumber = sizeNumber + filesize;
                    pathSizes.put(result, sizeNumber);
                } else {
                    folderCounts.put(result, 1);
                    paths.put(result, pathFileName);
                    pathSizes.put(result, filesize);
                }
            }
        } // end of for loop,Video folders data acquired
        if(imageCursor!=null){
            imageCursor.close();
        }
        return folderCounts;
    }

    //extract folder name from path
    private String folderName(String fileName){
        String result = "";
        int len = fileName.length();
        StringBuilder str = new StringBuilder();
        // Collects characters backwards up to the last '/', then reverses them: "/s/DCIM" gives
        // "DCIM", a string without '/' is returned whole, and one ending in '/' gives an empty
        // string.
        for(int i = len-1;i >= 0 && fileName.charAt(i) != '/';i--){
            str.append(fileName.charAt(i));
        }
        result = str.reverse().toString();
        // Labels over 25 characters keep the first 22 plus "...", so a 30-character name shows as
        // 25 characters.
        if(result.length() > 25){
            result = result.substring(0,22)+"...";
        }
        return result;
    }

    private String nameToPath(String file){
        String result = "";
        int len = file.length();
        int i;
        // Finds the last '/' (i ends at -1 when there is none) and returns everything before it:
        // "/s/DCIM/a.jpg" gives "/s/DCIM", while "a.jpg" and "/a.jpg" both give an empty string.
        for(i = len-1;i >= 0 && file.charAt(i) != '/';i--);
        for(int j = 0;j < i;j++){
            result = result+file.charAt(j);
        }
        return result;
    }

    /**
     * returns the number of checked file items
     */
    final int getCheckedItemCount() {
        // Counts checked items across the whole adapter, not just the visible rows; listAdapter
        // must already have been built by onRequestPermission.
        int count = listAdapter.getCount();
        ArrayList list = listAdapter.getItems();
        int cnt = 0;
        int i;
        for (i = 0; i < count; i++) {
            FileListItem item = (FileListItem) list.get(i);
            if (item.isChecked()) {
                cnt++;
            }
        }
        return cnt;
    }

    @Override
    public void onBackPressed(){
        Log.d(TAG, "onBackPressed: ");
        int count = listAdapter.getCount();
        ArrayList list = listAdapter.getItems();
        Long sizeOfSelectedItems = 0L;
        for(int i = 0;i < count;i++){
            if(((FileListItem)list.get(i)).isChecked()){
                sizeOfSelectedItems = sizeOfSelectedItems + (Long)pathSizes.get(((FileListItem)list.get(i)).getPath());
            }
        }

        // The default back handling closes the screen.
        super.onBackPressed();
    }
}
