/*
 * A singleton that mirrors a Bluetooth device's card music state for the UI. Once the card music
 * manager reports ready, it routes loop-mode, play-state and song callbacks to every registered
 * listener. It then pages in the song list twenty at a time and the folder list five at a time
 * until each local list reaches the device's count. A separate 500 ms interval pushes position and
 * duration to listeners on the main thread. Callers must register the ready listener to start
 * loading and call setBluzManager before folders can load. Calling destroy clears both lists and
 * stops polling.
 */
package com.lorvivik.shanlingcontroller.manager;

import com.actions.ibluz.manager.BluzManagerData;
import com.actions.ibluz.manager.IMusicManager;
import com.chipsguide.lib.bluetooth.entities.BluetoothDeviceMusicSongEntity;
import com.chipsguide.lib.bluetooth.managers.BluetoothDeviceManager;
import com.chipsguide.lib.bluetooth.managers.BluetoothDeviceMusicManager;
import com.lorvivik.shanlingcontroller.CustomApplication;
import com.lorvivik.shanlingcontroller.utils.ThreadPoolProxyFactory;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DeviceMusicManager {
    /**
     * The most songs requested in one getSongList call; the last page asks only for the remainder.
     */
    private static final int LOAD_STEP = 20;

    private BluetoothDeviceManager.OnBluetoothDeviceCardMusicManagerReadyListener cardMusicReadyListener;

    private BluetoothDeviceMusicManager.IBluetoothDeviceMusicManager mDeviceMusicManager;
    private BluetoothDeviceMusicManager.OnBluetoothDeviceMusicLoopModeChangedListener deviceMusicLoopModeChangedListener;
    private BluetoothDeviceMusicManager.OnBluetoothDeviceMusicPlayStateChangedListener deviceMusicPlayStateChangedListener;
    private BluetoothDeviceMusicManager.OnBluetoothDeviceMusicSongChangedListener deviceMusicSongChangedListener;
    /**
     * Holds the progress-polling subscription so that destroy can stop it.
     */
    private Disposable mDisposable;//轮询

    private List<BluetoothDeviceMusicSongEntity> mDeviceMusicSongEntities;
    private List<OnDeviceMusicSongChangedListener> mDeviceMusicSongChangedListeners;
    private onDeviceModeChangedListener mDeviceModeChangedListener;

    private static DeviceMusicManager sInstance;
    private BluetoothDeviceManager mBluetoothDeviceManager;

    //动作普开sdk
    private IMusicManager iMusicManager;

    /**
     * 文件夹的个数
     */
    private int musicFolderSize = 0;
    /**
     * Kept in fields rather than created per use, so destroy can pass these exact instances to the
     * pool's remove.
     */
    private Runnable runnable = () -> getDeviceMusics();
    private Runnable folderRunnable = this::addMusicFolder;
    private List<BluzManagerData.RemoteMusicFolder> folderInfos;
    private boolean isDeviceCardPlug = false;

    private DeviceMusicManager() {
        // Runs once the device's card music manager is available. It fetches that manager,
        // attaches the three relaying listeners, then starts song paging and the folder lookup. It
        // does nothing if the device manager was null at construction.
        cardMusicReadyListener = new BluetoothDeviceManager.OnBluetoothDeviceCardMusicManagerReadyListener() {
            @Override
            public void onBluetoothDeviceCardMusicManagerReady() {
                if (mBluetoothDeviceManager != null) {
                    mDeviceMusicManager = mBluetoothDeviceManager.getBluetoothDeviceCardMusicManager();
                    mDeviceMusicManager.setOnBluetoothDeviceMusicLoopModeChangedListener(deviceMusicLoopModeChangedListener);
                    mDeviceMusicManager.setOnBluetoothDeviceMusicPlayStateChangedListener(deviceMusicPlayStateChangedListener);
                    mDeviceMusicManager.setOnBluetoothDeviceMusicSongChangedListener(deviceMusicSongChangedListener);

                    getDeviceMusics();
                    getRemoteMusicFolders();
                }
            }
        };

        // Receives each page of songs. It appends the page, notifies listeners that the list grew,
        // then reruns getDeviceMusics on the pool, which stops once the held count reaches
        // getSongSize. Example: 45 songs load as pages of 20, 20 and 5.
        bluetoothDeviceMusicSongListChangedListener = new BluetoothDeviceMusicManager.OnBluetoothDeviceMusicSongListChangedListener() {
            @Override
            public void onBluetoothDeviceMusicSongListChanged(List<BluetoothDeviceMusicSongEntity> list) {
                mDeviceMusicSongEntities.addAll(list);

                for (OnDeviceMusicSongChangedListener l : mDeviceMusicSongChangedListeners) {
                    l.onDeviceMusicSongListChanged();
                }

                ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(runnable);
            }
        };

        // This listener and the next two only relay device callbacks to every registered listener,
        // in registration order.
        deviceMusicLoopModeChangedListener = new BluetoothDeviceMusicManager.OnBluetoothDeviceMusicLoopModeChangedListener() {
            @Override
            public void onBluetoothDeviceMusicLoopModeChanged(int i) {
                for (OnDeviceMusicSongChangedListener l : mDeviceMusicSongChangedListeners) {
                    l.onDeviceMusicLoopModeChanged(i);
                }
            }
        };

        deviceMusicPlayStateChangedListener = new BluetoothDeviceMusicManager.OnBluetoothDeviceMusicPlayStateChangedListener() {
            @Override
            public void onBluetoothDeviceMusicPlayStateChanged(int i) {
                for (OnDeviceMusicSongChangedListener l : mDeviceMusicSongChangedListeners) {
                    l.onDeviceMusicPlayStateChanged(i);
                }
            }
        };

        deviceMusicSongChangedListener = new BluetoothDeviceMusicManager.OnBluetoothDeviceMusicSongChangedListener() {
            @Override
            public void onBluetoothDeviceMusicSongChanged(BluetoothDeviceMusicSongEntity bluetoothDeviceMusicSongEntity) {
                for (OnDeviceMusicSongChangedListener l : mDeviceMusicSongChangedListeners) {
                    l.onDeviceMusicSongChanged(bluetoothDeviceMusicSongEntity);
                }
            }
        };

        mDeviceMusicSongEntities = new ArrayList<>();
        folderInfos = new ArrayList<>();
        mDeviceMusicSongChangedListeners = new ArrayList<>();

        // Read once here. If it is null, mode queries return 0 and the ready listener is never
        // registered, so nothing loads.
        mBluetoothDeviceManager = CustomApplication.getInstance().getBluetoothDeviceManager();
    }

    public static DeviceMusicManager getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceMusicManager();
        }
        return sInstance;
    }

    public void setBluzManager() {
        // Until this runs, iMusicManager is null, so getRemoteMusicFolders does nothing and no
        // folders load.
        iMusicManager = BluetoothDeviceManager.getBluzManager().getMusicManager(null);

    }

    /**
     * 获取歌曲列表
     *
     * @return
     */
    public List<BluetoothDeviceMusicSongEntity> getDeviceMusicSongEntities() {
        // Returns the live list that paging appends to and destroy clears.
        return mDeviceMusicSongEntities;
    }

    public List<BluzManagerData.RemoteMusicFolder> getFolders() {
        return folderInfos;
    }

    /**
     * Drops pending page fetches from the pool, resets the folder count and both lists, and stops
     * polling, so the next ready callback pages again from the first song. Registered listeners
     * and mDeviceMusicManager are kept.
     */
    public void destroy() {
        iMusicManager = null;

        if (runnable != null) {
            ThreadPoolProxyFactory.getNormalThreadPoolProxy().remove(runnable);
        }

        if (folderRunnable != null) {
            ThreadPoolProxyFactory.getNormalThreadPoolProxy().remove(folderRunnable);
        }

        musicFolderSize = 0;
        mDeviceMusicSongEntities.clear();
        folderInfos.clear();
        if (mDisposable != null) {
            mDisposable.dispose();
        }

    }

    public int getBluetoothDeviceMode() {
        return mBluetoothDeviceManager == null ? 0 : mBluetoothDeviceManager.getCurrentMode();
    }

    public void setOnBluetoothDeviceCardMusicManagerReadyListener() {
        if (mBluetoothDeviceManager != null) {
            mBluetoothDeviceManager.setOnBluetoothDeviceCardMusicManagerReadyListener(cardMusicReadyListener);
        }
    }

    /**
     * 获取音乐列表
     */
    private void getDeviceMusics() {
        // Called first from the ready callback and then from the pool after each page. The total
        // comes from the device and the current count from the local list.
        int total = mDeviceMusicManager.getSongSize();
        int current = mDeviceMusicSongEntities.size();

        if (current < total) {
            int load_num = total - current; //还需要加载的数量
            //分次加载，一次加载20首！！！
            if (mDeviceMusicManager != null) {
                // Starts one past the number already held, so the first page starts at 1. With 20
                // held and 45 in total, it asks for 20 songs from index 21.
                mDeviceMusicManager.getSongList(current + 1, Math.min(LOAD_STEP, load_num), bluetoothDeviceMusicSongListChangedListener);
            }
        }
    }

    private BluetoothDeviceMusicManager.OnBluetoothDeviceMusicSongListChangedListener bluetoothDeviceMusicSongListChangedListener;

    /**
     * 获取文件夹
     */
    public void getRemoteMusicFolders() {
        if (iMusicManager != null) {
            iMusicManager.getRemoteMusicFoldersStatus(new BluzManagerData.OnRemoteMusicFoldersStatusListener() {
                @Override
                public void onSuccess(BluzManagerData.RemoteMusicFoldersStatus remoteMusicFoldersStatus) {
                    // Stores the device's folder total, which bounds addMusicFolder's paging, then
                    // runs the first page on the pool.
                    musicFolderSize = remoteMusicFoldersStatus.totalFolderNum;
                    ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(folderRunnable);
                }

                @Override
                public void onFail(int i) {
                    // Zeroes the count so that addMusicFolder returns immediately.
                    musicFolderSize = 0;
                }
            });
        }
    }

    /**
     * 添加音乐文件夹
     */
    public void addMusicFolder() {
        // Zero means no folder status has arrived yet or the lookup failed, so nothing is
        // requested.
        if (musicFolderSize == 0) {
            return;
        }
        if (folderInfos.size() < musicFolderSize) {//分页加载
            // Requests five folders, from the next one not yet held to four past it. With 5 held
            // and 10 in total, it asks for 6 to 10.
            int times = folderInfos.size() + 1;//是从一开始的
            //分次加载，一次加载5个！！！
            iMusicManager.getRemoteMusicFolders(times, times + 4, new BluzManagerData
                    .OnRemoteMusicFoldersReadyListener() {
                @Override
                public void onReady(List<BluzManagerData.RemoteMusicFolder> remoteMusicFolders) {
                    // Recurses straight from the callback, not through the pool, until the held
                    // count reaches musicFolderSize.
                    folderInfos.addAll(remoteMusicFolders);
                    addMusicFolder();
                }
            });
        }
    }

    /**
     * Duplicate registrations are ignored, so each listener is called once per event.
     */
    public void addOnDeviceMusicSongChangedListener(OnDeviceMusicSongChangedListener l) {
        if (!mDeviceMusicSongChangedListeners.contains(l)) {
            mDeviceMusicSongChangedListeners.add(l);
        }
    }

    public void removeOnDeviceMusicSongChangedListener(OnDeviceMusicSongChangedListener l) {
        if (mDeviceMusicSongChangedListeners.contains(l)) {
            mDeviceMusicSongChangedListeners.remove(l);
        }
    }

    public void setOnDeviceModeChangedListener(onDeviceModeChangedListener l) {
        mDeviceModeChangedListener = l;
    }

    /**
     * Despite its name, this pushes the given mode to the single mode listener; if no listener is
     * set, the mode is dropped.
     */
    public void getDeviceMode(int mode) {
        if (mDeviceModeChangedListener != null) {
            mDeviceModeChangedListener.onDeviceModeChanged(mode);
        }
    }

    /**
     * Before the ready callback, every control method here does nothing and every getter returns 0
     * or null.
     */
    public void selectPlay(int i) {
        if (mDeviceMusicManager != null) {
            mDeviceMusicManager.select(i);
        }
    }

    public int getCurrentLoopMode() {
        return mDeviceMusicManager == null ? 0 : mDeviceMusicManager.getCurrentLoopMode();
    }

    public int getCurrentPlayState() {
        return mDeviceMusicManager == null ? 0 : mDeviceMusicManager.getCurrentPlayState();
    }

    public int getCurrentSongCurrentPosition() {
        return mDeviceMusicManager == null ? 0 : mDeviceMusicManager.getCurrentSongCurrentPosition();
    }

    public int getCurrentSongDuration() {
        return mDeviceMusicManager == null ? 0 : mDeviceMusicManager.getCurrentSongDuration();
    }

    public BluetoothDeviceMusicSongEntity getCurrentSong() {
        return mDeviceMusicManager == null ? null : mDeviceMusicManager.getCurrentSong();
    }

    public void play() {
        if (mDeviceMusicManager != null) {
            mDeviceMusicManager.play();
        }
    }

    public void pause() {
        if (mDeviceMusicManager != null) {
            mDeviceMusicManager.pause();
        }
    }

    public void previous() {
        if (mDeviceMusicManager != null) {
            mDeviceMusicManager.previous();
        }
    }

    public void next() {
        if (mDeviceMusicManager != null) {
            mDeviceMusicManager.next();
        }
    }

    public void setLoopMode(int loopMode) {
        if (mDeviceMusicManager != null) {
            mDeviceMusicManager.setLoopMode(loopMode);
        }
    }

    public void getProgressUpdate() {
        // Ticks every 500 ms on the io scheduler and delivers on the main thread. Each tick, every
        // listener gets the position and duration read from the card manager, which are 0 before
        // it is ready.
        mDisposable = Observable.interval(500, TimeUnit.MILLISECONDS).subscribeOn(Schedulers
                .io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    for (OnDeviceMusicSongChangedListener l : mDeviceMusicSongChangedListeners) {
                        l.onDeviceMusicProgressUpdate(getCurrentSongCurrentPosition(),
                                getCurrentSongDuration());
                    }
                });
    }

    public interface onDeviceModeChangedListener {
        void onDeviceModeChanged(int mode);
    }

    /**
     * Called from the device listeners above and from the progress poll.
     */
    public interface OnDeviceMusicSongChangedListener {
        void onDeviceMusicSongChanged(BluetoothDeviceMusicSongEntity song);

        void onDeviceMusicLoopModeChanged(int loopMode);

        void onDeviceMusicPlayStateChanged(int playState);

        void onDeviceMusicSongListChanged();

        /**
         * 直接获取当前的播放进度即可
         *
         * @param curPosition 当前播放时间
         * @param duration    歌曲总时间
         */
        void onDeviceMusicProgressUpdate(int curPosition, int duration);
    }

    public List<BluzManagerData.RemoteMusicFolder> getFolderInfos() {
        return folderInfos;
    }

    /**
     * Replaces the list object itself; later folder pages and destroy act on the new list.
     */
    public void setFolderInfos(List<BluzManagerData.RemoteMusicFolder> folderInfos) {
        this.folderInfos = folderInfos;
    }

    public boolean isDeviceCardPlug() {
        return isDeviceCardPlug;
    }

    public void setDeviceCardPlug(boolean deviceCardPlug) {
        isDeviceCardPlug = deviceCardPlug;
    }
}
