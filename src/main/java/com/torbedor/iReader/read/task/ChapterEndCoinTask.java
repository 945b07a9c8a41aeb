/*
 * Holds the end-of-chapter coin task data in public fields and works out what the reader UI shows
 * from it. refreshWheel walks a linked list of WheelTask rounds and copies the chosen round's
 * curTaskList and wheelNum into curTaskList and groupNum. It can also clear taskId and wheelTask,
 * so that isValid then rejects the task. getButtonText, canShowTip and the reward checks all read
 * curTaskList, so they reflect the round that refreshWheel last selected. The private hasDoAnim
 * flag is kept in step with ReadTaskManager by refreshWheel and markAnimDone.
 */
package com.torbedor.iReader.read.task;

import android.text.TextUtils;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;

/** @noinspection ALL*/
public class ChapterEndCoinTask {
    /**
     * Used as the log tag for every LOG call here, and printed by toString.
     */
    private final String tag="coin_chapter_end_data";
    public String eventId;                          //埋点id
    public String watchVideoTitle;                  //需要看视频按钮文案
    public String noWatchVideoTitle;                //无需看视频按钮文案    
    public String taskId;                           //当前任务id
    public int style;                               //UI展示样式    
    /**
     * Changed only by refreshWheel and markAnimDone; canShowTip reads it.
     */
    private boolean hasDoAnim;                      //是否已执行过动画    
    public int groupNum;                            //当前任务组循环批次
    public ArrayList<TaskItem> curTaskList;         //当前任务组任务列表
    /**
     * getButtonText turns this into whole minutes. refreshWheel multiplies it by 1000 to compare
     * it with rewardTime in milliseconds.
     */
    public long intervalDuration;                   //间隔时长，单位：秒
    public WheelTask wheelTask;                     //任务链表
    /**
     * isAllDone tests only this field, never the sub-task items themselves.
     */
    public int doneStatus;                          //子任务完成情况   2全部子任务完成
    
    /**
     * Stops at the first sub-task that needs no video. An empty list yields true.
     */
    public boolean isAllNeedWatchVideo(){
        for (int i = 0; i < curTaskList.size(); i++) {
            TaskItem taskItem = curTaskList.get(i);
            if(!taskItem.isNeedWatchVideo()){
                return false;
            }
        }        
        return true;
    }
    
    /**
     * 按钮文案
     * @return 按钮文案
     */
    public String getButtonText() {
        // This check comes before the item scan, so the fixed text wins even if items in
        // curTaskList still look unclaimed.
        if(isAllDone()){
            return "明日再领";
        }     
        boolean hasNoVideoSubTask = false;              //是否有无需看视频的子任务
        TaskItem preTaskItem = null;                    //第一个未完成子任务
        int doneSubTaskCount = 0;                       //已完成子任务数

        // A single pass records three things: whether any item is video-free, how many items are
        // claimed, and the first unclaimed item. That item is first in list order, which is not
        // necessarily showIndex order.
        for (int i = 0; i < curTaskList.size(); i++) {
            TaskItem taskItem = curTaskList.get(i);
            if (!hasNoVideoSubTask) {
                if (!taskItem.isNeedWatchVideo()) { 
                    hasNoVideoSubTask = true;
                }
            }
            if (taskItem.isReceivedReward()) {          //当前子任务的奖励是否已领取
                ++doneSubTaskCount;
            } else {                                    //当前子任务奖励未完成
                if (preTaskItem == null) {
                    preTaskItem = taskItem;
                }
            }
        }
        // Every item in the round is claimed, so the text names the wait before the next round
        // instead of an action.
        if(preTaskItem == null){                        //没有未完成的子任务，当前轮所有子任务已完成
            if(intervalDuration > 0) {
                // Minutes, rounded up: 90 s gives 1 rem 30, so "2min"; 120 s gives exactly "2min".
                int minutes = (int) (intervalDuration / 60);
                int remainder = (int)(intervalDuration % 60);
                if( remainder != 0){
                    minutes++;
                }
                String min = minutes + "min";
               return "再读" + min + "开启下轮红包";
            } else {
                // A zero or negative interval means the next round needs no waiting time.
                return "继续阅读开启新一轮红包";
            }
        } else {
            // Once something is claimed, the text follows the next unclaimed item. For example,
            // [claimed, video, free, free] gives watchVideoTitle. With nothing claimed, a
            // video-free item anywhere wins: [video, video, free, video] gives noWatchVideoTitle.
            if (doneSubTaskCount > 0) {                  //当前轮有部分任务已领取
                if (preTaskItem.isNeedWatchVideo()) {
                    return watchVideoTitle;
                } else {
                    return noWatchVideoTitle;
                }
            } else {
                if (hasNoVideoSubTask) {
                    return noWatchVideoTitle;
                } else {
                    return watchVideoTitle;
                }
            }
        }

    }

    /**
     * The tip shows only for style 1, before the current round's animation is marked done, and
     * while no item in curTaskList is claimed.
     */
    public boolean canShowTip() {
        return style == 1 && !hasDoAnim && !hasReceivedReward();
    }    
    
    /**
     * 按轮次链表刷新当前显示的任务组
     * @param isSwitchChapter 是否切章引起的获取新数据
     */
    public void refreshWheel(boolean isSwitchChapter) {
        // Without a round list, all display fields keep their current values.
        if(wheelTask == null){
            return;
        }
        // Scans the head round's own list, not the curTaskList field, which may still hold an
        // older round. The latest rewardTime among its claimed items starts the waiting interval.
        long mostCurWheelLatestRewardTime = 0L;          //最新完成子任务的奖励时间
        int doneCount = 0;                               //已完成子任务数
        for (TaskItem taskItem : wheelTask.curTaskList) {                 
            if(taskItem.isReceivedReward()){
                mostCurWheelLatestRewardTime = Math.max(taskItem.rewardTime, mostCurWheelLatestRewardTime);
                doneCount++;
            }
        }        
        LOG.D(tag,"返回轮数信息是：" + wheelTask.wheelNum +"--下一个轮数是："+(wheelTask.next == null ?  "没有下一轮信息":wheelTask.next.wheelNum));
        // With nothing claimed in the head round, no interval can have started, so the head round
        // is shown.
        if(doneCount == 0){                                                                                                         //无已完成子任务，一定显示当前轮        
            curTaskList = wheelTask.curTaskList;
            // A different round number means the flag from the previous round must not carry over.
            if (groupNum != wheelTask.wheelNum) {
                hasDoAnim = false;
            }
            groupNum = wheelTask.wheelNum;                                                                                          //当前任务组轮数
            // Once true, the flag is kept and the manager is not queried again for this round; a new
            // round starts it again.
            if(!hasDoAnim){
                hasDoAnim = ReadTaskManager.getInstance().hasDoneAnim(groupNum);                    //检测当前任务组动画状态
            }            
        } else {
            // For example, an intervalDuration of 300 needs 300000 ms to have passed since the
            // latest claim in the head round.
            if(PluginRely.getServerTimeOrPhoneTime() - mostCurWheelLatestRewardTime >= intervalDuration * 1000 ) {              //到了间隔时间
                // Clearing taskId makes isValid fail. Clearing wheelTask makes later calls return
                // at the null check.
                if(isAllDone() && isSwitchChapter){           //所有任务已经完成的话，不要切章切出来显示
                    LOG.I(tag,"满足时间间隔，全部任务完成了，切章不显示："+toString());
                    taskId = null;
                    wheelTask = null;
                } else {
                    // Moving to the next round loads its animation state fresh, because the old
                    // flag belonged to another round.
                    WheelTask nextWheel = wheelTask.next;
                    if(nextWheel != null){       //显示下一轮
                        wheelTask = nextWheel;
                        curTaskList = wheelTask.curTaskList;
                        groupNum = wheelTask.wheelNum;
                        hasDoAnim = ReadTaskManager.getInstance().hasDoneAnim(groupNum);
                        LOG.E(tag,"满足时间间隔，显示下一轮");
                    } else {                       //无下一轮信息的话
                        if(isSwitchChapter){                    //切章时不显示
                            LOG.I(tag,"满足时间间隔，没有下一轮任务，切章不显示："+toString());
                            taskId = null;
                            wheelTask = null;
                        } else {                                //非切章时显示当前轮
                            LOG.I(tag,"满足时间间隔，没有下一轮任务,显示当前轮");
                            // There is no later round and this is not a chapter switch, so the
                            // current round stays on screen. The flag is reset without querying
                            // the manager.
                            curTaskList = wheelTask.curTaskList;
                            groupNum = wheelTask.wheelNum;
                            hasDoAnim = false;
                        }
                    }
                }
            } else {                                                                  //不满足间隔时间,显示当前轮
                curTaskList = wheelTask.curTaskList;
                // Within the interval, the head round stays shown. The manager is queried again if
                // the round changed or the flag is still false.
                boolean needRefreshAnim = groupNum != wheelTask.wheelNum;             //是否需要重新判断是否执行过滚动动画
                groupNum = wheelTask.wheelNum;                                        //当前任务轮数
                if(needRefreshAnim || !hasDoAnim){
                    hasDoAnim = ReadTaskManager.getInstance().hasDoneAnim(groupNum); //检测当前任务组动画状态
                }
                LOG.E(tag,"不满足时间间隔，显示当前轮");
                // curTaskList and groupNum have already been updated above, but a chapter switch
                // still hides a fully done task.
                if(isAllDone() && isSwitchChapter){
                    LOG.I(tag,"所有任务都完成了，切章不显示");
                    taskId = null;
                    wheelTask = null;
                }
            }
        }        
        
        if(PluginRely.isDebuggable()) {
            LOG.E(tag, "修正当前显示数据，当前轮数是："+groupNum+"--是否子任务有已完成的："+hasReceivedReward());            
        }
    }

    /**
     * 标记循环动画执行完成
     */
    public void markAnimDone() {
        // The flag is stored with the same groupNum that refreshWheel later passes to hasDoneAnim,
        // so this round keeps its done state on later refreshes.
        hasDoAnim = true;
        ReadTaskManager.getInstance().markAnimDone(groupNum);
    }

    /**
     * 是否全部任务已完成
     */
    public boolean isAllDone(){
        return doneStatus == 2;
    }

    /**
     * A task needs a non-empty taskId and exactly four sub-tasks. refreshWheel clears taskId to
     * make this check fail.
     */
    public boolean isValid() {
        if (TextUtils.isEmpty(taskId)) {
            LOG.APM_D(tag,"taskId is empty");
            return false;
        }
        if (Util.isEmpty(curTaskList) || curTaskList.size() != 4) {
            LOG.APM_D(tag,"没有有效的子任务");
            return false;
        }
        return true;
    }
    
    /**
     * True as soon as any item in the shown round is claimed.
     */
    public boolean hasReceivedReward(){
        for(TaskItem item  : curTaskList){
            if(item.isReceivedReward()){
                return true;
            }
        }
        return false;
    }
    
    /**
     * Counts only claimed items that also required watching a video.
     */
    public boolean hasReceivedVideoReward(){
        for(TaskItem item  : curTaskList){
            if(item.isReceivedReward() && item.isNeedWatchVideo()){
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "ChapterEndCoinTask{" +
                "TAG='" + tag + '\'' +
                ", eventId='" + eventId + '\'' +
                ", watchVideoTitle='" + watchVideoTitle + '\'' +
                ", noWatchVideoTitle='" + noWatchVideoTitle + '\'' +
                ", taskId='" + taskId + '\'' +
                ", style=" + style +
                ", hasDoAnim=" + hasDoAnim +
                ", groupNum=" + groupNum +
                ", curTaskList=" + curTaskList +
                ", intervalDuration=" + intervalDuration +
                ", wheelTask=" + wheelTask +
                ", doneStatus=" + doneStatus +
                '}';
    }

    /**
     * A node in a singly linked list of rounds. A null next means no later round is known, which
     * refreshWheel handles separately.
     */
    public static class WheelTask{
        public int wheelNum;                             //轮数
        public ArrayList<TaskItem> curTaskList;
        public WheelTask next;                           //下一轮任务
        public long curWheelLatestRewardTime;            //当前轮最新子任务奖励发放时间

        @Override
        public String toString() {
            return "WheelTask{" +
                    "wheelNum=" + wheelNum +
                    ", curTaskList=" + curTaskList +
                    ", next=" + next +
                    ", curWheelLatestRewardTime=" + curWheelLatestRewardTime +
                    '}';
        }
    }

    /**
     * Sorting orders items by showIndex, ascending.
     */
    public static class TaskItem implements Comparable<TaskItem>{
        public String subID;                //子任务id
        public int goldNum;                 //金币数
        public int needWatchVideo;          //是否需要看视频   1是
        public int rewardStatus;            //奖励领取状态   2已完成
        public long rewardTime;             //奖励领取时间
        public int showIndex;               //显示顺序

        /**
         * 是否需要看完视频
         */
        public boolean isNeedWatchVideo() {
            return needWatchVideo == 1;
        }
        
        public boolean isReceivedReward() {
            return rewardStatus == 2;
        }

        @Override
        public String toString() {
            return "TaskItem{" +
                    "goldNum=" + goldNum +
                    ", needWatchVideo=" + needWatchVideo +
                    ", rewardStatus=" + rewardStatus +
                    ", rewardTime=" + rewardTime +
                    ", showIndex=" + showIndex +
                    ", subID='" + subID + '\'' +
                    '}';
        }

        @Override
        public int compareTo(TaskItem o) {
            return showIndex - o.showIndex;
        }
    }
}
