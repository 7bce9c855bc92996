/*
 * Downloads two lists of files in parallel, one FileDownloadThread per file, and reports combined
 * progress to an Android Handler. run first asks each URL for its content length to build the
 * total, then starts the children and polls them about every 100 ms to sum their bytes, compute
 * percent and speed, and post updates. Pause, resume and close are called from other threads; they
 * share the isPause and isClose flags and this object's monitor, on which run waits while paused.
 * Getters expose the latest figures for the handler to read after each message.
 */
package com.allaren.function;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs one FileDownloadThread per file across two URL lists, polls their progress and reports to
 * the handler with message 1 (sizes known), 2 (progress), 3 (all done) and 4 (failed).
 */
public class updateUIThread extends Thread {

    private static final String TAG = "MultiThreadDownload";


    private String savePath;// 保存路径
    /**
     * Sum of the bytes reported by all children, rebuilt from zero on every poll.
     */
    private int downloadSize ;
    /**
     * Accumulated across both URL lists in run and never reset; a Thread can only be started once,
     * so it is summed once.
     */
    private int fileSize;// 所下载文件大小

    private int downloadPercent=0;// 当前下载率
    private int downloadSpeed=0;
    private int usedTime=0;
    private boolean completed = false;// 是否下载结束

    private long startTime;
    private long curTime;
    private boolean  isPause = false;
    private boolean  isClose = false;
    private List<String> UrlStr1;
    private List<String> UrlStr2;
    private String ThreadNo;
    private List<String> fileName1;
    private List<String> fileName2;

    private Handler handler;

    private List<FileDownloadThread> fileDownloadThreads1;
    private List<FileDownloadThread> fileDownloadThreads2;

    public updateUIThread(Handler myhandler,List<String> UrlStr1,List<String> Urlstr2, String savePath, List<String>fileName1, List<String> fileName2){
        this.handler=myhandler;
        this.UrlStr1=UrlStr1;
        this.UrlStr2=Urlstr2;
        this.savePath =savePath;
        this.fileName1=fileName1;
        this.fileName2=fileName2;
    }

    /**
     * Only sets the flag; the run loop notices it on its next tick, pauses the children and then
     * blocks.
     */
    public synchronized void onThreadPause(){
        isPause = true;
    }
    /**
     * Blocks run on this object's monitor until onThreadResume or closeThread notifies it; an
     * interrupt also ends the wait, with the exception printed here and not rethrown.
     */
    private void onThreadWait(){
        try{
            synchronized (this){
                this.wait();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The flag is cleared before notifying so that, once run wakes, its next tick takes the resume
     * branch.
     */
    public synchronized void onThreadResume(){
        isPause = false;
        this.notify();
    }

    /**
     * The lock is held throughout, so a run thread woken from wait cannot leave it until this
     * returns, by which point isClose is true and run returns quietly. The interrupt also breaks
     * run out of its sleep, and run's catch then sees isClose and posts no failure. Called before
     * run has built the child lists, the null lists throw and the error is only printed.
     */
    public synchronized void closeThread(){
        try{
            this.notify();
            setClose(true);
            this.interrupt();
            for(int i =0;i < fileDownloadThreads1.size();i++){
            fileDownloadThreads1.get(i).closeThread();
            }
        for(int i =0;i < fileDownloadThreads2.size();i++){
            fileDownloadThreads2.get(i).closeThread();
        }
        }catch (Exception e){
           e.printStackTrace();
        }
    }

    public void setClose(boolean isClose){
        this.isClose = isClose;
    }

    @Override
    public void run() {
        List<URL> urls1 = new ArrayList<>();
        List<URL> urls2 = new ArrayList<>();

        fileDownloadThreads1 = new ArrayList<FileDownloadThread>();
        fileDownloadThreads2 = new ArrayList<FileDownloadThread>();
        URL url;
        URL url2;
        try {
            for(int i=0;i<UrlStr1.size();i++){
                url = new URL(UrlStr1.get(i));
                urls1.add(url);
                URLConnection uc1 = url.openConnection();
                // getContentLength gives -1 when the server reports no length, which lowers the
                // total.
                fileSize += uc1.getContentLength();
                if (uc1 instanceof HttpURLConnection) {
                    ((HttpURLConnection) uc1).disconnect();
                }
            }
            for(int i=0;i<UrlStr2.size();i++){
                url2 = new URL(UrlStr2.get(i));
                urls2.add(url2);
                URLConnection uc2 = url2.openConnection();
                fileSize += uc2.getContentLength();
                if (uc2 instanceof HttpURLConnection) {
                    ((HttpURLConnection) uc2).disconnect();
                }
            }
            Log.i("qwerrr",fileName1.size()+"!!!"+urls1.size());
            // Message 1 tells the handler that getFileSize now holds the combined total.
            sendMsg(1);
            Log.i("qwerrr",fileName1.size()+"@#@"+urls1.size());
            // Each fileName1 entry pairs with the URL at the same index. A longer name list
            // throws, and the catch below ends the run with message 4.
            for (int i = 0; i < fileName1.size(); i++) { // 开启线程进行下载
                fileDownloadThreads1.add(new FileDownloadThread(
                        urls1.get(i),
                        new File(savePath + fileName1.get(i))));
                fileDownloadThreads1.get(i).start();
            }
            for (int i = 0; i < fileName2.size(); i++) { // 开启线程进行下载
                fileDownloadThreads2.add(new FileDownloadThread(
                        urls2.get(i),
                        new File(savePath + fileName2.get(i))));
                fileDownloadThreads2.get(i).start();
            }
            boolean notFinished = true;// 下载未完成
            startTime = System.currentTimeMillis();
            while (notFinished) { // 循环判断所有线程是否完成下载
                // While paused, each pass pauses every child and then blocks; the loop does not
                // advance until notified.
                if(isPause){
                    for (int i = 0; i < fileDownloadThreads1.size(); i++) {
                        fileDownloadThreads1.get(i).onThreadPause();
                    }
                    for (int i = 0; i < fileDownloadThreads2.size(); i++) {
                        fileDownloadThreads2.get(i).onThreadPause();
                    }
                    onThreadWait();
                    if (isClose) {
                        return;
                    }
                }else{
                    // Children are resumed on every active tick, which is how a resume of this
                    // thread reaches them.
                    for (int i = 0; i < fileDownloadThreads1.size(); i++) {
                        fileDownloadThreads1.get(i).onThreadResume();
                    }
                    for (int i = 0; i < fileDownloadThreads2.size(); i++) {
                        fileDownloadThreads2.get(i).onThreadResume();
                    }
                    downloadSize = 0;
                    notFinished = true;
                    for (int i = 0; i < fileDownloadThreads1.size(); i++) {
                        downloadSize += fileDownloadThreads1.get(i).getDownloadSize();
                    }
                    for (int i = 0; i < fileDownloadThreads2.size(); i++) {
                        downloadSize += fileDownloadThreads2.get(i).getDownloadSize();
                    }
                    if (isFinish() && isFinish2()) {
                        notFinished = false;
                    }

                    // Widening to long before multiplying keeps large sizes exact: 31,457,280
                    // bytes times 100 exceeds int range, and out of 62,914,560 it gives 50. A
                    // total of zero, as with both lists empty, throws ArithmeticException here,
                    // which the catch turns into message 4.
                    downloadPercent = (int) (((long) downloadSize * 100) / fileSize);



                    curTime = System.currentTimeMillis();
                    Log.i("qwertrrrrr", "curTime = "+ curTime + " downloadSize = " + downloadSize +" fileSize = " + fileSize + " usedTime "+ (int)((curTime - startTime)/1000)+"downloadPercent"+ downloadSize/fileSize*100);
                    // Whole seconds since the children started, raised to at least 1 so the speed
                    // division below cannot divide by zero.
                    usedTime = (int) ((curTime - startTime)/1000);
                    if(usedTime == 0){
                        usedTime = 1;
                    }
                    // Integer KB per second averaged over the whole run: 2,097,152 bytes after 4
                    // seconds gives 512.
                    downloadSpeed = downloadSize / usedTime /1024;
                    // Paces polling to about ten ticks a second; an interrupt from closeThread
                    // arrives here as an exception.
                    this.sleep(100);
                    // Message 2 follows every active tick, including the one that finds all
                    // children done.
                    sendMsg(2);
                }
            }

            // A thread that failed has deleted its file, so the run ends as failed, not done.
            for (int i = 0; i < fileDownloadThreads1.size(); i++) {
                if (fileDownloadThreads1.get(i).isFailed()) throw new IOException("download failed");
            }
            for (int i = 0; i < fileDownloadThreads2.size(); i++) {
                if (fileDownloadThreads2.get(i).isFailed()) throw new IOException("download failed");
            }
            completed = true;
            Log.e(TAG, "ok");
            // Message 3 is sent only after every child finished and none reported failure.
            sendMsg(3);
        } catch (Exception e) {
            Log.e(TAG, "multi file error " + "Exception :" + e.getMessage());
            e.printStackTrace();
            // Closing interrupts the run on purpose; any other end here is a failure.
            if (!isClose) {
                sendMsg(4);
            }
        }
        // This thread was built without a Runnable, so the superclass run does nothing here.
        super.run();
    }
    /**
     * True when every second-list child reports finished, including when the list is empty; it
     * stops at the first unfinished one.
     */
    private boolean isFinish2() {
        boolean uploadFlag = true;
        for (int i = 0; i < fileDownloadThreads2.size(); i++) {
            if (!fileDownloadThreads2.get(i).isFinished()) {
                uploadFlag = false;
                break;
            }
        }
        return uploadFlag;
    }

    /**
     * Same check as isFinish2 for the first list.
     */
    private boolean isFinish() {
        boolean uploadFlag = true;
        for (int i = 0; i < fileDownloadThreads1.size(); i++) {
            if (!fileDownloadThreads1.get(i).isFinished()) {
                uploadFlag = false;
                break;
            }
        }
        return uploadFlag;
    }

    public int getFileSize() {
        return fileSize;
    }

    public int getDownloadSize() {
        return downloadSize;
    }

    public int getDownloadPercent() {
        return downloadPercent;
    }

    public int getDownloadSpeed() {
        return downloadSpeed;
    }

    public boolean isCompleted() {
        return completed;
    }

    @Override
    public String toString() {
        return "MultiThreadDownload [threadNum=" + ", fileSize=" + fileSize
                + ", UrlStr=" + UrlStr1 + ", ThreadNo=" + ThreadNo + ", fileName="
                + fileName1 + ", savePath=" + savePath + "]";
    }
    /**
     * The message carries only the code; the handler reads sizes, percent and speed through the
     * getters.
     */
    private void sendMsg(int flag) {
        Message msg = new Message();
        msg.what = flag;
        handler.sendMessage(msg);
    }
}
