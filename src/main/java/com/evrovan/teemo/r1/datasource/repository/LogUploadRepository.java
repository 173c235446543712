/*
 * Answers a server poll asking for device logs by gathering the requested log files into a folder
 * on external storage, zipping it, uploading the archive and reporting success or failure back to
 * the server. tryQueryUploadLogs throttles polling through mLastQueryStamp, and queryUploadLogs
 * fetches a LogPattern on an IO thread. processLogFiles copies app and/or video-call logs
 * according to the pattern's level and then calls uploadFilePath, whose result picks
 * sendLogUploadSuccess or sendLogUploadFailed. The token and user id for those reports come from
 * LoginRepository.
 */
package com.evrovan.teemo.r1.datasource.repository;

import android.os.Environment;

import com.evrovan.teemo.r1.bean.datasource.HttpResult;
import com.evrovan.teemo.r1.bean.datasource.LogPattern;
import com.evrovan.teemo.r1.datasource.source.remote.LogUploadRemoteSource;
import com.evrovan.teemo.r1.log.R1LogConfig;
import com.evrovan.teemo.r1.utils.FileUtils;
import com.evrovan.teemo.r1.utils.Files;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.ZipUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LogUploadRepository {

    public static final String TAG = LogUploadRepository.class.getSimpleName();

    /**
     * Staging folder for the copied logs. processLogFiles deletes any file at this path plus .zip
     * before staging.
     */
    public static final String ZipPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "R1" + File.separator + "Uploads";
    public static final String videoSDKLogPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Tencent/imsdklogs/com/sogou/teemo/r1";
    /**
     * Three minutes in milliseconds: 1000 * 60 * 3 = 180000.
     */
    public static final long LogQueryInterval = 1000 * 60 * 3;


    public static LogUploadRepository instance = null;

    /**
     * Time of the last poll in epoch milliseconds. Because it starts at 0, the first shouldQuery
     * call returns true.
     */
    public long mLastQueryStamp = 0L;

    public LogUploadRepository(LogUploadRemoteSource remoteSource)
    {
        this.mRemoteSource = remoteSource;
    }

    public static LogUploadRepository getInstance() {
        if (instance == null ) {
            synchronized (LogUploadRepository.class)
            {
                instance = new LogUploadRepository(new LogUploadRemoteSource());
            }
        }
        return instance;
    }

    public LogUploadRemoteSource mRemoteSource;    //网络请求源

    /**
     * 轮询请求后台上传日志接口。3分钟一次
     */
    public void tryQueryUploadLogs()
    {
        // Safe to call repeatedly: it polls only when more than LogQueryInterval has passed since
        // the last queryUploadLogs call.
        boolean should = shouldQuery();
        if(should)
        {
            queryUploadLogs();
        }else
        {
            LogUtils.d(TAG, "shouldQuery = false ,do not query queryUploadLogs()");
        }
    }

    public void queryUploadLogs()
    {
        // The stamp is set before the request is sent, so a failed or empty poll still counts
        // toward the three-minute wait.
        mLastQueryStamp = System.currentTimeMillis();   //记录询问的时间就好了

        LogUtils.d(TAG, "queryUploadLogs was called!");
        // Both the subscription and the callbacks run on IO threads, so the copying and zipping in
        // processLogFiles stay off the main thread. Errors are only printed.
        mRemoteSource.queryUploadLogs()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Subscriber<LogPattern>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(LogPattern logPattern) {
                        // A null pattern means nothing is requested. Otherwise the pattern's own
                        // level decides both what is gathered and the level reported with the
                        // upload.
                        if( logPattern != null ) {
                            LogUtils.d(TAG, "queryUploadLogs logPattern to upload:" + logPattern.toString());
                            processLogFiles(logPattern, logPattern.level);
                        }else
                        {
                            LogUtils.d(TAG, "queryUploadLogs no logPattern to upload");
                        }
                    }
                });
    }

    /**
     * 轮询到后台返回的该处理日志了
      */
    public void processLogFiles(LogPattern logPattern, int level)
    {
        // The date filters only the video-call logs; app logs are copied regardless of date.
        String logDate = logPattern.date;   //只处理这个日期的log
        FileUtils.createFolder(ZipPath);
        //先删除本地已经存在的zip文件
        File file = new File(ZipPath + ".zip");
        if( file.exists() )
        {
            // Any earlier archive at the folder path plus .zip is deleted first, and the result of
            // the delete is only logged.
            boolean result = FileUtils.deleteFile(file.getAbsolutePath());
            LogUtils.d(TAG, file.getName() + "file.exists delete file:" + result);
        }

        //level 0=不处理，1=APP LOG，2=VIDEO CHAT，3=WHole(app+videochat)
        if( logPattern.level == LOGLEVEL.LOG_SELF.getValue() )
        {
            // Level 1 copies app logs, 2 copies video-call logs for the date, and 3 copies both.
            // Any other value, such as 0, copies nothing, yet the folder is still zipped and
            // uploaded below.
            makeUpSelfLog();
        }else if(logPattern.level == LOGLEVEL.LOG_VIDEOCALL.getValue())
        {
            makeUpVideoCallLog(logDate);
        }else if(logPattern.level == LOGLEVEL.LOG_WHOLE.getValue())
        {
            makeUpSelfLog();
            makeUpVideoCallLog(logDate);
        }


        //压缩这个文件夹
        File zipFile = ZipUtils.zip(ZipPath);
        LogUtils.d(TAG, "zipFile finish:" + zipFile.getName());
        uploadFilePath(zipFile, level);
    }


    /**
     * 准备出当前时间的APP日志
     */
    public void makeUpSelfLog()
    {

        // Copies every file that Files.getR1LogFileFromPath returns for the app log path into the
        // staging folder, keeping each file name.
        List<File> fileArray = Files.getR1LogFileFromPath(R1LogConfig.logPath);
        for (int i = 0; i < fileArray.size(); i++) {
            File theFile = fileArray.get(i);
            String sourceFilePath = theFile.getAbsolutePath();
            String fileName = theFile.getName();
            LogUtils.d(TAG, "makeUpSelfLog:" + fileName);
            String desFilePath = ZipPath + File.separator + fileName;
            FileUtils.copyFile(sourceFilePath, desFilePath);
        }
    }

    /**
     * 准备当前要传的视频日志
     * @param date 只传这个date的日志
     */
    public void makeUpVideoCallLog(String date)
    {
        // Works like makeUpSelfLog, but only for the SDK log files that Files.getTencentSDKLog
        // selects for the given date.
        List<File> fileList = Files.getTencentSDKLog(videoSDKLogPath, date);
        for(int i = 0; i < fileList.size(); i ++)
        {
            File theFile = fileList.get(i);
            String sourceFilePath = theFile.getAbsolutePath();
            String fileName = theFile.getName();
            LogUtils.d(TAG, "makeUpVideoCallLog:" + fileName);
            String desFilePath = ZipPath + File.separator + fileName;
            FileUtils.copyFile(sourceFilePath, desFilePath);
        }
    }

    /**
     * 把这个路径的文件上传
      */
    public void uploadFilePath(File file, final int level)
    {
        // The upload runs on IO and its reply is handled on the main thread. The success or
        // failure report then starts its own IO request. A transport error reaches the empty
        // onError, so no status report is sent in that case.
        mRemoteSource.uploadLogFile(file, level)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<String>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(HttpResult<String> stringHttpResult) {
                        LogUtils.d(TAG, "uploadFilePath:" + stringHttpResult.getCode());
                        // Only a code of 200 counts as success. Any other code is reported as a
                        // failure whose cause carries the code; for example, 500 gives the cause
                        // "uploadFilePath 调用失败:500".
                        if(stringHttpResult.getCode() == 200)
                        {
                            sendLogUploadSuccess(level);
                        }else
                        {
                            sendLogUploadFailed("uploadFilePath 调用失败:" + stringHttpResult.getCode(), level);
                        }
                    }
                });
    }

    public Observable<HttpResult<String>> uploadFilePath4Diagnose(File zipfile, int level)
    {
        // Returns the upload request without subscribing, so the caller picks the threads and
        // handles the result, and no status report is sent.
        return mRemoteSource.uploadLogFile(zipfile, level);
    }

    public void sendLogUploadStatus(Map<String,String> param)
    {
        // Forwards a map built by the caller, without subscribing to the result or choosing
        // threads.
        mRemoteSource.sendLogUploadStatus(param);
    }

    public void sendLogUploadSuccess(int level)
    {
        // The report carries the token, the user id, status 1, an empty cause and the level. The
        // token and user id come from LoginRepository's memory or stored values.
        Map<String,String> param = new HashMap<>();
        param.put("token", LoginRepository.getInstance().getToken());
        param.put("user_id", LoginRepository.getInstance().getUserId()+"");
        param.put("status", "1");
        param.put("cause", "");
        param.put("level", level+"");
        mRemoteSource.sendLogUploadStatus(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<String>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(HttpResult<String> stringHttpResult) {
                        // Both branches are empty, so the reply code is only logged below.
                        if( stringHttpResult.getCode() == 200)
                        {

                        }else
                        {

                        }
                        LogUtils.d(TAG, "sendLogUploadSuccess:" + stringHttpResult.getCode());
                    }
                });
    }

    public void sendLogUploadFailed(final String reason, final int level)
    {

            Map<String,String> param = new HashMap<>();
            param.put("token", LoginRepository.getInstance().getToken());
            param.put("user_id", LoginRepository.getInstance().getUserId()+"");
            // Same map as the success report, but with status 0 and the given reason as the cause.
            param.put("status", "0");
            param.put("cause", reason);
            param.put("level", level+"");
            mRemoteSource.sendLogUploadStatus(param)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<HttpResult<String>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(HttpResult<String> stringHttpResult) {
                            if( stringHttpResult.getCode() == 200)
                            {

                            }else
                            {

                            }
                            LogUtils.d(TAG, "sendLogUploadFailed - reason:" + reason + ",code:" + stringHttpResult.getCode());
                        }
                    });

    }

    public boolean shouldQuery()
    {
        boolean result = false;
        // Example: with the last poll at 1,000,000 ms and the time now at 1,180,000 ms, the
        // difference is 180000, which is not more than the interval, so the result is false. One
        // millisecond later it is true.
        long currentStamp = System.currentTimeMillis();
        if(currentStamp - mLastQueryStamp > LogQueryInterval)
        {
            result = true;
        }
        LogUtils.d(TAG, "shouldQuery:current:" + currentStamp + ",mLastQueryStamp:" + mLastQueryStamp + ",result:" + result);
        return result;
    }

    /**
     * Maps the server's level numbers 1, 2 and 3 to the log sets that processLogFiles gathers.
     */
    public enum LOGLEVEL
    {
        LOG_SELF(1), LOG_VIDEOCALL(2), LOG_WHOLE(3);

        private int value;
        private LOGLEVEL(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }

        /**
         * Enum constants are single shared objects, so setValue changes the number that every
         * later level comparison uses.
         */
        public void setValue(int v)
        {
            this.value = v;
        }
    }

}
