/*
 * Shows the live progress of a backup, restore or export run as a list of the chosen item types,
 * and drives the service that does the work. onResume builds the list from DataManager's checked
 * items and, unless Utils reports the task completed, starts ProcessService with a
 * ProgressResultReceiver and the adapter's list. The service then reports back through
 * onReceiveResult, which changes the state of the ProgressListInfo entries held by
 * ProgressListAdapter and redraws the list. Static flags in Utils (task completed, progress
 * running, cancelled by user) carry state across fragment recreation, together with the
 * saved-instance bundle.
 */
package com.sec.android.autobackup.ui;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sec.android.autobackup.OnReceiveResultListener;
import com.sec.android.autobackup.ProgressResultReceiver;
import com.sec.android.autobackup.R;
import com.sec.android.autobackup.StorageProfile;
import com.sec.android.autobackup.StorageProfileManager;
import com.sec.android.autobackup.data.DataManager;
import com.sec.android.autobackup.data.ProgressListInfo;
import com.sec.android.autobackup.data.ProgressListInfo.ProgressState;
import com.sec.android.autobackup.service.ProcessService;
import com.sec.android.autobackup.utils.LogUtil;
import com.sec.android.autobackup.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class ProgressFragment extends Fragment implements OnReceiveResultListener {

    private static final String TAG = ProgressFragment.class.getName();
    private static final String BUNDLE_KEY_TASK_COMPLETED = "isTaskCompletedInstance";
    private static final String BUNDLE_KEY_STORE_ITEM_WITH_COUNT = "storeItemWithcount";

    private View mHeaderView;
    private ImageView mProgressImage;
    private TextView mProcessName;
    private EditText mFolderName;
    private Button mCancelButton;
    private ListView mListView;
    private ProgressListAdapter mAdapter;
    private ProgressResultReceiver mReceiver;
    /**
     * Defaults to an empty string, so a fragment created without arguments matches none of the
     * known process types.
     */
    String mProcessType = "";
    private AnimationSet mAnimationSet;
    /**
     * Starts true and is cleared on the first pause, so returning to the same fragment instance
     * neither rebuilds the list nor starts the service again; a recreated fragment starts true
     * again.
     */
    private boolean mShouldReloadUI = true;
    /**
     * Maps each checked item type to its content count; it is rebuilt by getProgressItemList and
     * saved in the instance bundle so a completed run can be shown again after recreation.
     */
    private HashMap storeItemWithcount;
    DataManager mDataManager;
    /**
     * Set once updateUIOnTaskCompleted has run; it is saved across recreation to decide whether
     * the stored item counts are restored.
     */
    private boolean isTaskCompletedInstance = false;
    /**
     * True when the list was rebuilt while a run was already in progress, so the first index the
     * service reports is used to mark every earlier item as done.
     */
    private boolean needInitialiseStates;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle arguments = getArguments();

        setHasOptionsMenu(true);
        // Shows the up arrow, which onOptionsItemSelected turns into a back press.
        getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);

        if (arguments != null) {
            mProcessType = arguments.getString("processType");
        }
        storeItemWithcount = new HashMap<>();
        mDataManager = DataManager.getInstance(getActivity(), mProcessType, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // The up button behaves like the system back key; the event is still passed to the
            // superclass afterwards.
            getActivity().onBackPressed();
            break;
        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_process_layout, container, false);
        mHeaderView = view.findViewById(R.id.usb_device_info_layout);
        mProgressImage = (ImageView) view.findViewById(R.id.progress_img);
        // setProgressAnimation must run first, because startProgressAnimation starts
        // mAnimationSet, which it builds.
        setProgressAnimation();
        startProgressAnimation();
        mAdapter = new ProgressListAdapter(getActivity());
        mListView = (ListView) view.findViewById(R.id.user_file_list_layout);
        mListView.setVisibility(View.VISIBLE);

        // When the task had finished before recreation, the saved counts are handed back to
        // DataManager and the completed flag is set. This runs before onResume, whose initList
        // reads item counts from mDataManager.
        if (savedInstanceState != null) {
            isTaskCompletedInstance = savedInstanceState.getBoolean(BUNDLE_KEY_TASK_COMPLETED);
            if (isTaskCompletedInstance || Utils.isTaskCompleted()) {
                storeItemWithcount = (HashMap) savedInstanceState.getSerializable(BUNDLE_KEY_STORE_ITEM_WITH_COUNT);
                Utils.setTaskCompleted(true);
                mDataManager.setItemContent(getActivity().getApplicationContext(), storeItemWithcount);
            }
        }
        initHeaderView(view, mProcessType);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d(TAG, "onResume mShouldReloadUI " + mShouldReloadUI);
        Utils.displayDeviceInfo(getActivity(), mHeaderView, mProcessType);

        // Only the first resume of this instance rebuilds the list; the service is started only if
        // the task has not already completed.
        if (mShouldReloadUI) {
            initList();

            if (!Utils.isTaskCompleted()) {
                startProgressService(mProcessType);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mShouldReloadUI = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d(TAG, "onDestroy");

        if (mReceiver != null) {
            // Detaches the fragment so results that arrive after destruction are not delivered to
            // it.
            mReceiver.setListener(null);
        }
    }

    @Override
    public void onReceiveResult(int result_code, Bundle resultData) {
        LogUtil.d(TAG, "onReceiveResult resultCode: " + result_code);

        // Codes are handled by value: 0 and 5 stop the animation, hide Cancel and leave the
        // screen; 1 marks the first item as running; 2 updates one item's count and percent; 3
        // marks one item complete; 4 marks everything complete. Every code ends in a list redraw.
        if (result_code == 0) {
            clearProgressAnimation();
            mShouldReloadUI = false;
            mCancelButton.setVisibility(View.GONE);
            getActivity().onBackPressed();
        } else if (result_code == 1) {
            updateUIOnTaskStarted();
        } else if (result_code == 2) {
            int progressed_item_index = resultData.getInt("progressUpdatingItemIndex");
            int progressed_item_count = resultData.getInt("progressedItemFileCount");
            int percent = resultData.getInt("progressedPercent");

            // On the first update after a mid-run rebuild, items before the reported index are
            // marked completed; for example, index 2 marks items 0 and 1 as done with their full
            // counts.
            if (needInitialiseStates) {
                needInitialiseStates = false;
                initProgressStatesCount(progressed_item_index);
            }
            updateList(progressed_item_index, progressed_item_count, percent);
        } else if (result_code == 3) {
            int progressed_item_index = resultData.getInt("progressCompletedItemIndex");
            if (needInitialiseStates) {
                needInitialiseStates = false;
                initProgressStatesCount(progressed_item_index);
            }
            updateListOnItemProgressComplete(progressed_item_index);
        } else if (result_code == 4) {
            updateUIOnTaskCompleted();
        } else if (result_code == 5) {
            clearProgressAnimation();
            mShouldReloadUI = false;
            mCancelButton.setVisibility(View.GONE);
            // Goes back only while the fragment is attached and resumed, but finishes the activity
            // in either case.
            if (isAdded() && isResumed()) {
                getActivity().onBackPressed();
            }
            getActivity().finish();
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(BUNDLE_KEY_TASK_COMPLETED, isTaskCompletedInstance);
        outState.putSerializable(BUNDLE_KEY_STORE_ITEM_WITH_COUNT, storeItemWithcount);
    }

    /**
     * Fills the folder header for the given process type and wires the Cancel button. If there is
     * no storage profile, the activity is finished and these header views, including
     * mCancelButton, are left unset.
     */
    private void initHeaderView(final View view, final String processType) {
        final StorageProfile profile = StorageProfileManager.getProfile(getActivity());
        if (profile == null) {
            getActivity().finish();
        } else {
            final View folderNameLayout = view.findViewById(R.id.folder_name_button_header);
            final View layoutFolder = folderNameLayout.findViewById(R.id.layout_folder);
            mProcessName = (TextView) layoutFolder.findViewById(R.id.process_header);
            mFolderName = (EditText) layoutFolder.findViewById(R.id.folder_name);

            if (processType.equals("processBackup")) {
                mProcessName.setText(getActivity().getString(R.string.backup_folder));
                mFolderName.setText(profile.getDeviceName());
            } else if (processType.equals("processRestore")) {
                mProcessName.setText(getActivity().getString(R.string.select_restore_folder));
                mFolderName.setText(Utils.getFolderNameLayoutString());
            } else if (processType.equals("processExport")) {
                mProcessName.setText(getActivity().getString(R.string.empty_phone_transferring_title));
                mFolderName.setText(profile.getDeviceName());
            }
            // The folder name is shown read-only, without the editable field's background.
            layoutFolder.setBackground(null);
            mFolderName.setEnabled(false);
            mFolderName.setBackground(null);

            mCancelButton = (Button) folderNameLayout.findViewById(R.id.start_button);
            mCancelButton.setText(R.string.action_cancel);
            mCancelButton.setOnClickListener(mProcessCancelListener);
        }
    }

    /**
     * Rebuilds the adapter's rows from DataManager and, if the task has already completed, shows
     * every row as done. needInitialiseStates is set only while a run is still in progress, so the
     * next service report fills in the items before it.
     */
    private void initList() {
        ArrayList list = getProgressItemList();
        mAdapter.setList(list);
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        mAdapter.setProcessType(mProcessType);
        if (Utils.isProgressRunning()) {
            needInitialiseStates = true;
            if (Utils.isTaskCompleted()) {
                updateUIOnTaskCompleted ();
            }
        }
        else {
            if (Utils.isTaskCompleted()) {
                updateUIOnTaskCompleted();
            }
            needInitialiseStates = false;
        }
    }

    /**
     * Items with index below progressed_item_index are taken as finished; the item at the index
     * itself is left to the caller's update.
     */
    private void initProgressStatesCount(int progressed_item_index) {
        ArrayList list = mAdapter.getList();
        for(int i = 0; i < progressed_item_index; i++) {
            ((ProgressListInfo) list.get(i)).setProgressState(ProgressState.COMPLETED);
            ((ProgressListInfo) list.get(i)).setItemProgressedCount(((ProgressListInfo) list.get(i)).getItemTotalCount());
        }
    }

    private View.OnClickListener mProcessCancelListener = new ProgressCancelClickListener(this);

    /**
     * Walks the item_type resource array in order, keeping only types checked in DataManager, so
     * row positions follow that order minus the unchecked types. The service receives this list,
     * and the indices it reports refer to these positions. storeItemWithcount is replaced on every
     * call, so it holds only the types in the returned list.
     */
    private ArrayList getProgressItemList () {
        ArrayList itemList = new ArrayList ();

        storeItemWithcount = new HashMap<>();
        String [] item_type = getActivity().getResources().getStringArray(R.array.item_type);

        for (int i = 0; i < item_type.length; i++) {
            if (mDataManager.getItemCheckedState(item_type[i])) {
                storeItemWithcount.put(item_type[i], mDataManager.getItemContentCount(item_type[i]));
            } else {
                continue;
            }

            // Set up list data
            ProgressListInfo info = new ProgressListInfo();
            info.setItemIcon(Utils.getTintedDrawable(getActivity(), item_type[i]));
            info.setItemType(item_type[i]);
            info.setItemText(getString(Utils.getItemData(getActivity(), item_type[i], 0)));
            info.setItemTotalCount(mDataManager.getItemContentCount(item_type[i]));
            itemList.add(info);
        }
        return itemList;
    }

    private void startProgressService(String processType) {
        // The Handler is created on the calling thread, the main thread when called from onResume,
        // so result callbacks run there and may touch views.
        mReceiver = new ProgressResultReceiver(new Handler());
        mReceiver.setListener(this);

        final Intent service = new Intent(getActivity(), ProcessService.class);
        service.putExtra("processType", processType);
        service.putExtra("receiver", mReceiver);
        service.putParcelableArrayListExtra("progressList", mAdapter.getList());
        getActivity().startService (service);
    }

    /**
     * Puts the list into its starting state: row 0 is running and every other row waits.
     */
    private void updateUIOnTaskStarted() {
        ArrayList list = mAdapter.getList();
        for (int i = 0; i < list.size(); i++) {
            if (i == 0) {
                ((ProgressListInfo) list.get(i)).setProgressState(ProgressState.PROGRESSING);
            } else {
                ((ProgressListInfo) list.get(i)).setProgressState(ProgressState.NOT_STARTED);
            }
        }
    }

    /**
     * The index is a position in the adapter list; the count and percent replace the previous
     * values, and the redraw happens in onReceiveResult.
     */
    private void updateList(int progressed_item_index, int progressed_item_file_count, int percent) {
        ArrayList list = mAdapter.getList();
        ((ProgressListInfo) list.get(progressed_item_index)).setProgressState(ProgressState.PROGRESSING);
        ((ProgressListInfo) list.get(progressed_item_index)).setItemProgressedCount(progressed_item_file_count);
        ((ProgressListInfo) list.get(progressed_item_index)).setProgress(percent);
    }

    /**
     * A finished item shows its total as the progressed count and a full bar, e.g. 10/10 at 100
     * percent.
     */
    private void updateListOnItemProgressComplete(int itemIndex) {
        ArrayList list = mAdapter.getList();
        ((ProgressListInfo) list.get(itemIndex)).setProgressState(ProgressState.COMPLETED);
        ((ProgressListInfo) list.get(itemIndex)).setItemProgressedCount(((ProgressListInfo) list.get(itemIndex)).getItemTotalCount());
        ((ProgressListInfo) list.get(itemIndex)).setProgress(100);
    }

    /**
     * Marks every row as finished, refreshes the header, stops the animation and hides Cancel. It
     * also clears mShouldReloadUI so later resumes do not restart the service, and resets the
     * shared DataManager instance.
     */
    private void updateUIOnTaskCompleted() {
        ArrayList list = mAdapter.getList();
        for (int i = 0; i < list.size(); i++) {
            ((ProgressListInfo) list.get(i)).setProgress(100);
            ((ProgressListInfo) list.get(i)).setProgressState(ProgressState.COMPLETED);
            ((ProgressListInfo) list.get(i)).setItemProgressedCount(((ProgressListInfo) list.get(i)).getItemTotalCount());
        }
        Utils.displayDeviceInfo(getActivity(), mHeaderView, mProcessType);
        clearProgressAnimation();
        mCancelButton.setVisibility(View.GONE);
        mShouldReloadUI = false;
        isTaskCompletedInstance = true;
        DataManager.resetDataManagerInstance();
    }

    /**
     * Runs when the user cancels: the button is disabled, relabelled and dimmed to half opacity,
     * and the cancelled flag is set in Utils before the service is stopped.
     */
    final void handleProcessCancelAction() {
        mCancelButton.setEnabled(false);
        mCancelButton.setText(R.string.cancelling_text);
        mCancelButton.setAlpha(0.5f);
        Utils.setCancelledByUser(true);

        getActivity().stopService(new Intent(getActivity(), ProcessService.class));
    }

    private void startProgressAnimation() {
        // Avoid restarting animation if it's already started
        if (mProgressImage.getAnimation() == null || (mProgressImage.getAnimation() != null &&
                !mProgressImage.getAnimation().hasStarted())) {
            // The condition holds when there is no animation or it has not yet started. After
            // setProgressAnimation the view holds an unstarted set, so the first call starts it.
            mProgressImage.startAnimation(mAnimationSet);
        }
    }

    private void clearProgressAnimation() {
        mProgressImage.clearAnimation();
    }

    /**
     * Builds an endlessly repeating set around the icon's centre. Backup spins a full turn every 2
     * s. Restore and export fade from opaque to clear over 1.5 s after a 0.5 s offset, while
     * rotating 300 degrees counter-clockwise (90 to -210) or 240 degrees clockwise (-90 to 150)
     * every 2 s. Any other type gives an empty set.
     */
    private void setProgressAnimation() {
        // false lets each child keep its own linear interpolator and timing.
        mAnimationSet = new AnimationSet(false);
        if (mProcessType.equals("processBackup")) {
            final RotateAnimation rotate = new RotateAnimation(0, 360,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                    0.5f);
            rotate.setInterpolator(new LinearInterpolator());
            rotate.setRepeatCount(Animation.INFINITE);
            rotate.setDuration(2000L);
            mAnimationSet.addAnimation(rotate);
        } else if (mProcessType.equals("processRestore")) {
            AlphaAnimation alpha_animation = new AlphaAnimation(1.0f, 0.0f);
            alpha_animation.setInterpolator(new LinearInterpolator());
            alpha_animation.setRepeatCount(Animation.INFINITE);
            alpha_animation.setDuration(1500L);
            alpha_animation.setStartOffset(500L);
            final RotateAnimation rotate = new RotateAnimation(90, -210,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                    0.5f);
            rotate.setInterpolator(new LinearInterpolator());
            rotate.setRepeatCount(Animation.INFINITE);
            rotate.setDuration(2000L);

            mAnimationSet.addAnimation(alpha_animation);
            mAnimationSet.addAnimation(rotate);
        } else if (mProcessType.equals("processExport")) {
            AlphaAnimation alpha_animation = new AlphaAnimation(1.0f, 0.0f);
            alpha_animation.setInterpolator(new LinearInterpolator());
            alpha_animation.setRepeatCount(Animation.INFINITE);
            alpha_animation.setDuration(1500L);
            alpha_animation.setStartOffset(500L);
            final RotateAnimation rotate = new RotateAnimation(-90, 150,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                    0.5f);
            rotate.setInterpolator(new LinearInterpolator());
            rotate.setRepeatCount(Animation.INFINITE);
            rotate.setDuration(2000L);
            mAnimationSet.addAnimation(alpha_animation);
            mAnimationSet.addAnimation(rotate);
        }
        mProgressImage.setAnimation(mAnimationSet);
    }
}
