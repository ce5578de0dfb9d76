/*
 * Drives firmware updates in three steps: check a server for firmware newer than the device runs,
 * download the image, then flash it through the BluzManager custom-data channel. getLatestversion
 * chooses the query from the ota kind. For CSR devices it also uses the Bluetooth name stored in
 * preferences. Each query compares the first server entry with the current version through
 * compareVersion and answers the view with up to date, newer available, or failure. download saves
 * through the RxDownload instance built in the constructor and reports progress as the first half
 * of the overall bar. startUS1OTA reports the second half. View callbacks are skipped once mView
 * is null.
 */
package com.lorvivik.shanlingcontroller.persenter;

import android.content.Context;

import com.actions.ibluz.manager.BluzManager;
import com.actions.ibluz.manager.BluzManagerData;
import com.actions.ibluz.ota.updater.OTAUpdater;
import com.actions.ibluz.ota.updater.OnSendOtaDataListener;
import com.actions.ibluz.ota.updater.OnUpdateListener;
import com.actions.ibluz.ota.updater.Update;
import com.actions.ibluz.ota.updater.UpdatePartConfig;
import com.chipsguide.lib.bluetooth.managers.BluetoothDeviceManager;
import com.lorvivik.shanlingcontroller.CustomApplication;
import com.lorvivik.shanlingcontroller.bean.BA1Bean;
import com.lorvivik.shanlingcontroller.bean.CsrUP2OTABean;
import com.lorvivik.shanlingcontroller.bean.CsrUP4OTABean;
import com.lorvivik.shanlingcontroller.bean.CsrUP5OTABean;
import com.lorvivik.shanlingcontroller.bean.MW200OTABean;
import com.lorvivik.shanlingcontroller.bean.Us1OTABean;
import com.lorvivik.shanlingcontroller.http.BuildFactory;
import com.lorvivik.shanlingcontroller.http.OTAApi;
import com.lorvivik.shanlingcontroller.persenter.contract.OTAContract;
import com.lorvivik.shanlingcontroller.utils.PathUtil;
import com.lorvivik.shanlingcontroller.utils.PreferenceUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DefaultObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.List;

import zlc.season.rxdownload2.RxDownload;
import zlc.season.rxdownload2.entity.DownloadStatus;

/**
 * Keeps the download client and a context used to build the firmware folder path; view access and
 * subscription tracking come from RxPresenter.
 */
public class OTAPersenter extends RxPresenter<OTAContract.View> implements OTAContract.Presenter {

    private RxDownload rxDownload;
    private final Context context;

    public OTAPersenter(Context context) {
        this.context = context;
        // The default save folder is the same firmware path that download later passes explicitly,
        // so both agree on where files land.
        rxDownload = RxDownload.getInstance(context)
                .defaultSavePath(PathUtil.getLocalFirmwarePath(context, "/shanlingcontroller/newfirmware/"))
                .maxThread(3)//最大线程数
                .maxRetryCount(3)//最大重试次数
                .maxDownloadNumber(1);//最大同时下载数量
    }

    @Override
    public void getLatestversion(int ota, String currentVersion) {
        // Only ota values 2 and 3 start a query; for any other value nothing is requested and the
        // view gets no callback at all.
        String BleName = "";
        int bleNum = 0;
        switch (ota){
            case 2:// us1

                getUS1Version(currentVersion);
                break;
            case 3:// csr
                int csrtype =0;
                // The stored Bluetooth name selects the model in two steps: the exact name maps to
                // bleNum, then bleNum maps to the csrtype that getCsrVersion switches on.
                BleName = PreferenceUtil.getInstance(CustomApplication.getInstance()).getBleName();
                switch (BleName){
                    case "Lorvivik UP2":
                        bleNum = 0;
                        break;
                    case "Lorvivik UP4":
                        bleNum =1;
                        break;
                    case "Lorvivik BA1":
                        bleNum =2;
                        break;
                    case "Lorvivik MW200":
                        bleNum =3;
                        break;
                    // MTW300 has no query of its own: its bleNum 4 maps to csrtype 2, so it is
                    // checked against the UP4 firmware list.
                    case "Lorvivik MTW300":
                        bleNum =4;
                        break;
                    case "Lorvivik UP5":
                        bleNum =5;
                        break;
                    // Matching is exact and case-sensitive; any other name gives bleNum -1, which
                    // falls to csrtype 1 and queries the UP2 list.
                    default:
                        bleNum = -1;
                }
                switch (bleNum){
                    case 0:
                        csrtype =1;
                        break;
                    case 1:
                        csrtype =2;
                        break;
                    case 2:
                        csrtype =3;
                        break;
                    case 3:
                        csrtype =4;
                        break;
                    case 4:
                        csrtype =2;
                        break;
                    case 5:
                        csrtype =5;
                        break;
                    default:
                        csrtype =1;
                }
                getCsrVersion(csrtype, currentVersion);
                break;
        }
    }

    /**
     * 获取US1固件更新信息
     *
     * @param currentVersion 当前固件版本
     */
    private void getUS1Version(String currentVersion) {
        // Queries the US1 firmware list with two fixed identifiers; like every query here, the
        // result is observed on the main thread.
        BuildFactory.getInstance().create(OTAApi.class, "http://openwin.acme.example:9000/").getUs1Version("slcontrol_pro", "us1_app")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Us1OTABean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addSubscription(d);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any transport or parsing failure collapses into getLatestversionFaild,
                        // with no detail passed to the view.
                        if (mView == null) {
                            return;
                        }
                        mView.getLatestversionFaild();
                    }

                    @Override
                    public void onNext(Us1OTABean bean) {
                        if (mView == null) return;
                        List<Us1OTABean.Us1AppBean> list = bean.getUs1_app();
                        // An empty or missing list counts as a failed check, not as being up to
                        // date.
                        if (list == null || list.size() == 0) {
                            mView.getLatestversionFaild();
                        } else {
                            // Only the first entry is read, so the server list is taken to lead
                            // with the newest build; a result of zero or more means the device
                            // already runs that version or a later one, e.g. current "1.10"
                            // against server "1.9" leads to Islatestversion.
                            if (compareVersion(currentVersion, list.get(0).getVersioncode()) >= 0) {
                                mView.Islatestversion();
                            } else {
                                mView.getLatestversionSuccess(list.get(0).getVersionname(), list.get(0).getUrl());
                            }
                        }

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Compares two dotted version strings part by part and returns a negative, zero or positive
     * number as a is older than, equal to or newer than b; only the sign carries meaning.
     */
    private static int compareVersion(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // Each part keeps only its digits and drops leading zeros, and a part missing from the
            // shorter string becomes empty, so "V1.2" and "1.2.0" compare equal: 1 with 1, 2 with
            // 2, then empty against "0", which is stripped to empty.
            String p = i < x.length ? x[i].replaceAll("\\D", "").replaceFirst("^0+", "") : "";
            String q = i < y.length ? y[i].replaceAll("\\D", "").replaceFirst("^0+", "") : "";
            // With leading zeros gone, a longer digit string is the larger number, and equal
            // lengths compare correctly as text, so no integer parsing is needed and long parts
            // cannot overflow; e.g. "10" against "9" gives 2 - 1 = 1, making 1.10 newer than 1.9.
            int c = p.length() != q.length() ? p.length() - q.length() : p.compareTo(q);
            if (c != 0) return c;
        }
        return 0;
    }

    /**
     * Fetches the latest firmware info for the given CSR device type
     * (1 UP2, 2 UP4, 3 BA1, 4 MW200, 5 UP5) and compares it with the current version.
     *
     * @param csrtype        device type
     * @param currentVersion 当前固件版本
     */
    private void getCsrVersion(int csrtype, String currentVersion) {
        // A csrtype outside 1 to 5 sends no request and leaves the view without a callback; every
        // case follows the getUS1Version pattern with its own endpoint, identifiers and bean type.
        switch (csrtype) {
            case 1:
                BuildFactory.getInstance().create(OTAApi.class, "http://openwin.acme.example:9000/").getUP2Version("up2_pro", "up2_ota")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<CsrUP2OTABean>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                addSubscription(d);
                            }

                            @Override
                            public void onError(Throwable e) {
                                if (mView == null) {
                                    return;
                                }
                                mView.getLatestversionFaild();
                            }

                            @Override
                            public void onNext(CsrUP2OTABean bean) {
                                if (mView == null)
                                    return;
                                // Same rule as for US1: an empty list fails, otherwise only the
                                // first entry is compared with the current version.
                                List<CsrUP2OTABean.Up2OtaBean> list = bean.getUp2_ota();
                                if (list == null || list.size() == 0) {
                                    mView.getLatestversionFaild();
                                } else {
                                    if (compareVersion(currentVersion, list.get(0).getVersioncode()) >= 0) {
                                        mView.Islatestversion();
                                    } else {
                                        mView.getLatestversionSuccess(list.get(0).getVersionname(), list.get(0).getUrl());
                                    }
                                }
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
                // Each case must end with break; without it the switch would fall through and also
                // fire the next model's query.
                break;
            case 2:
                BuildFactory.getInstance().create(OTAApi.class, "http://openwin.acme.example:9000/").getUP4Version("up4_pro", "up4_ota")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<CsrUP4OTABean>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                addSubscription(d);
                            }

                            @Override
                            public void onError(Throwable e) {
                                if (mView == null) {
                                    return;
                                }
                                mView.getLatestversionFaild();
                            }

                            @Override
                            public void onNext(CsrUP4OTABean bean) {
                                if (mView == null)
                                    return;
                                List<CsrUP4OTABean.Up4OtaBean> list = bean.getUp4_ota();
                                if (list == null || list.size() == 0) {
                                    mView.getLatestversionFaild();
                                } else {
                                    if (compareVersion(currentVersion, list.get(0).getVersioncode()) >= 0) {
                                        mView.Islatestversion();
                                    } else {
                                        mView.getLatestversionSuccess(list.get(0).getVersionname(), list.get(0).getUrl());
                                    }
                                }
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
                break;
            case 3:
                BuildFactory.getInstance().create(OTAApi.class, "http://openwin.acme.example:9000/").getBA1version("ba1_pro", "ba1_ota")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<BA1Bean>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                addSubscription(d);
                            }

                            @Override
                            public void onError(Throwable e) {
                                if (mView == null) {
                                    return;
                                }
                                mView.getLatestversionFaild();
                            }

                            @Override
                            public void onNext(BA1Bean bean) {
                                if (mView == null)
                                    return;
                                // The BA1 response keeps its list under getBa1_ota; the decision
                                // that follows is the same as for the other models.
                                List<BA1Bean.Ba1OtaBean> list = bean.getBa1_ota();
                                if (list == null || list.size() == 0) {
                                    mView.getLatestversionFaild();
                                } else {
                                    if (compareVersion(currentVersion, list.get(0).getVersioncode()) >= 0) {
                                        mView.Islatestversion();
                                    } else {
                                        mView.getLatestversionSuccess(list.get(0).getVersionname(), list.get(0).getUrl());
                                    }
                                }
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
                break;
            case 4:
                // The first identifier here ends in "_proj" rather than "_pro" as for the other
                // models; both strings are sent exactly as written.
                BuildFactory.getInstance().create(OTAApi.class, "http://openwin.acme.example:9000/").getMWversion("mw200_proj", "mw200_ota")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<MW200OTABean>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                addSubscription(d);
                            }

                            @Override
                            public void onError(Throwable e) {
                                if (mView == null) {
                                    return;
                                }
                                mView.getLatestversionFaild();
                            }

                            @Override
                            public void onNext(MW200OTABean bean) {
                                if (mView == null)
                                    return;
                                List<MW200OTABean.Mw200OtaBean> list = bean.getMw200_ota();
                                if (list == null || list.size() == 0) {
                                    mView.getLatestversionFaild();
                                } else {
                                    if (compareVersion(currentVersion, list.get(0).getVersioncode()) >= 0) {
                                        mView.Islatestversion();
                                    } else {
                                        mView.getLatestversionSuccess(list.get(0).getVersionname(), list.get(0).getUrl());
                                    }
                                }
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
                break;
            case 5:
                // This case is reached only through bleNum 5, that is, from the stored name
                // "Lorvivik UP5".
                BuildFactory.getInstance().create(OTAApi.class, "http://openwin.acme.example:9000/").getUP5Version("up5_pro", "up5_ota")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<CsrUP5OTABean>() {
                            @Override
                            public void onSubscribe(@NonNull Disposable d) {
                                addSubscription(d);
                            }

                            @Override
                            public void onNext(@NonNull CsrUP5OTABean bean) {
                                if (mView == null)
                                    return;
                                List<CsrUP5OTABean.Up5OtaBean> list = bean.getUp5_ota();
                                if (list == null || list.size() == 0) {
                                    mView.getLatestversionFaild();
                                } else {
                                    if (compareVersion(currentVersion, list.get(0).getVersioncode()) >= 0) {
                                        mView.Islatestversion();
                                    } else {
                                        mView.getLatestversionSuccess(list.get(0).getVersionname(), list.get(0).getUrl());
                                    }
                                }
                            }

                            @Override
                            public void onError(@NonNull Throwable e) {
                                if (mView == null) {
                                    return;
                                }
                                mView.getLatestversionFaild();
                            }

                            @Override
                            public void onComplete() {

                            }
                        });


                break;
        }
    }

    @Override
    public void download(String url, String saveName) {
        //第一个参数是url，第二个是保存的文件名，第三个是保存路径
        rxDownload.download(url, saveName, PathUtil.getLocalFirmwarePath(context, "/shanlingcontroller/newfirmware/"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<DownloadStatus>() {
                    @Override
                    public void onNext(@NonNull DownloadStatus downloadStatus) {
                        //下载进度实时回调
                        if (mView == null) return;
                        // Download progress fills only the first half of the overall bar: the
                        // library's percent text loses its % sign, is parsed and halved, so
                        // "80.00%" becomes 40.0 and is shown as "40.00%".
                        Double downloadx = Double.parseDouble(downloadStatus.getPercent().replace("%", ""));
                        Double download = downloadx / 2;
                        // The pattern "#.00" always keeps two decimals but drops a zero integer
                        // part, so a halved value of 0.5 is shown as ".50%".
                        DecimalFormat df = new DecimalFormat("#.00");
                        mView.onDawnload(df.format(download) + "%");
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        //下载失败
                        if (mView == null) {
                            return;
                        }
                        // The throwable is not passed on, so every download failure looks the same
                        // to the view.
                        mView.onDownloadFaild();
                    }

                    @Override
                    public void onComplete() {
                        //下载成功
                        if (mView == null) return;
                        // Completion carries no path or file name; the caller already holds
                        // saveName and the folder is fixed.
                        mView.onDownloadSuccess();
                    }
                });
    }

    @Override
    public void startUS1OTA(Context context, String bin) {
        // The application's Bluetooth manager is fetched before the static BluzManager lookup;
        // without a BluzManager the update fails at once and nothing is sent.
        CustomApplication.getInstance().getBluetoothDeviceManager();
        final BluzManager manager = BluetoothDeviceManager.getBluzManager();
        if (manager == null) {
            if (mView == null) {
                return;
            }
            mView.onOTAFaild();
            return;
        }
        // The updater's outgoing packets are written to the device through sendCustomData, and the
        // listener set next feeds the device's replies back into onReceive; both directions are
        // wired before startUpdate is called.
        final OTAUpdater mOtaUpdater = new OTAUpdater(context.getApplicationContext(), new OnSendOtaDataListener() {
            @Override
            public void onSend(byte[] data) {
                manager.sendCustomData(data);
            }
        });
        manager.setOnCustomDataListener(new BluzManagerData.OnCustomDataListener() {
            @Override
            public void onReady(byte[] data) {
                if (mOtaUpdater != null) {
                    mOtaUpdater.onReceive(data);
                }
            }
        });
        UpdatePartConfig partConfig = null;
        try {
            // The partition layout comes from the OTA.xml asset bundled with the app; if it cannot
            // be opened or parsed, the update stops before any data is sent.
            InputStream is = context.getAssets().open("OTA.xml");
            partConfig = new UpdatePartConfig(is);
        } catch (Exception e) {
            if (mView == null) {
                return;
            }
            mView.onOTAFaild();
        }
        if (partConfig == null) {
            if (mView == null) {
                return;
            }
            mView.onOTAFaild();
            return;
        }
        Update.Builder builder = new Update.Builder();
        // Only the one firmware file named by bin is added to this update.
        builder.addFirmware(bin);
        builder.listener(new OnUpdateListener() {
            @Override
            public void onUpdateProgress(int type, int total, int part) {
                float progress;
                // Flashing fills the second half of the bar: part 1 covers 50 to 60 and any other
                // part 60 to 100, taking type as the count done out of total; e.g. part 2 with
                // type 30 and total 60 gives 60 + 0.5 × 40 = 80. A total of zero makes the float
                // division yield NaN or infinity.
                if (part == 1) {
                    progress = 50 + ((float) type / total) * 10;
                } else {
                    progress = 60 + ((float) type / total) * 40;
                }
                if (mView == null) return;
                mView.onProgress(progress);
            }

            @Override
            public void onUpdateError(int errorno) {
                if (mView == null) {
                    return;
                }
                // The error number is not passed on, so every update error looks the same to the
                // view.
                mView.onOTAFaild();
            }

            @Override
            public void onUpdateComplete() {
                // The view is told first, then the device is asked to confirm the new firmware and
                // reboot; that request is sent even when the view has been detached.
                if (mView != null) {
                    mView.onOTASuccess();
                }
                mOtaUpdater.confirmUpdateAndReboot();
            }
        });
        builder.partConfig(partConfig);
        // The built Update carries the firmware, listener and part config, and startUpdate begins
        // the exchange that runs through the send and receive bridges wired above.
        mOtaUpdater.startUpdate(builder.build());

    }

    @Override
    public void StartUS1IOTA(Context context, String bin) {

    }


}
