/*
 * Schedules repeated notice pulls with alarms, runs each pull through NoticeProxy, retries failed
 * pulls and can store what arrives. One shared instance holds the settings: interval, allowed
 * time, must-push ranges, default parameters, observer and save rules. resumePush registers the
 * receiver and then either restores the stored alarm time or pulls at once. An alarm broadcast
 * leads to a pull, or only to a new alarm when outside the allowed time. A reconnect pulls again
 * only if the last stored state is failed. After a pull, success filters and de-duplicates the
 * notices, passes them to the observer, saves them and sets the next alarm; failure retries after
 * 10 s, 60 s and 5 min, then falls back to the regular alarm.
 */
package com.iflytek.blc.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.iflytek.blc.core.NetworkStateProvider;
import com.iflytek.blc.notice.Notice;
import com.iflytek.blc.notice.NoticeObserver;
import com.iflytek.blc.notice.NoticeProxy;
import com.iflytek.blc.push.dao.NoticeItemDao;
import com.iflytek.blc.push.dao.impl.NoticeItemDaoImpl;
import com.iflytek.blc.push.entity.BlcPushParam;
import com.iflytek.blc.push.entity.BlcTimePoint;
import com.iflytek.blc.push.entity.BlcTimeRange;
import com.iflytek.blc.push.entity.NoticeItem;
import com.iflytek.blc.util.DateFormat;
import com.iflytek.blc.util.Logger;
import com.iflytek.blc.util.StringUtil;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Eager singleton: the only instance is created in the static field below, and the private
 * constructor blocks any other.
 */
public class PushManagerImpl implements PushManager {
    
    private static int MILLIS_PER_SECOND = 1000;
    /**
     * 60 * 1000 = 60,000 ms; pushInterval is in minutes and is turned into milliseconds with this
     * value.
     */
    private static int MILLIS_PER_MINUTE = 60 * MILLIS_PER_SECOND;
    private static int MILLIS_PER_HOUR = 60 * MILLIS_PER_MINUTE;

    /**
     * Built when the class loads, so getInstance never returns null.
     */
    private static PushManagerImpl instance = new PushManagerImpl();
    
    /**
     * Guards the receiver: resumePush returns early while it is set, and stopPush only cancels and
     * unregisters when it is set, so the receiver is never registered twice.
     */
    private boolean resumed = false;
    
    /**
     * 最大定时间隔，单位 分钟 ， 默认： 120分钟
     */
    private int pushInterval = 120;
    
    /**
     * Null means no time restriction: the receiver and handleNetworkConnectedEvent then treat
     * every moment as allowed. Only setPushTime assigns it.
     */
    AllowTime allowTime;
    
    // 推送请求参数
    private BlcPushParam noticeParams;
    
    // 推送回调
    PushObserver pushObserver;
    
    /**
     * False by default, so nothing is written to the database until setSaveNotice(true) is called.
     */
    private boolean saveNotice;
    
    //按typeId选择是否入库的map
    private Map typeIdSaveMap;

    // 消息入库接口实例
    private NoticeItemDao noticeItemDao;
    
    /**
     * 广播接收者
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d("NoticeReceiver", "onReceive| intent.getAction = " + intent.getAction());
            String action = intent.getAction();
            // The request action comes from PushMsg for this context, the same action that
            // registerNoticeReceiver adds to the filter, so it matches the alarm broadcasts.
            if (StringUtil.equals(action, PushMsg.getRequestAction(context))) {
                
                Logger.d("NoticeReceiver", "noticeReceiver.onReceive() | action = " + action);
                
                // 没有设定收发时间或者在允许收发时间内
                boolean isInTime = (allowTime == null ? true : allowTime.isInAllowedTime()); 
                // Outside the allowed window the pull is skipped, but a new alarm is still set so
                // the cycle keeps going.
                if (!isInTime) {
                    generateNextAlarm(context);
                } else {
                    sendRequest(context);
                }                
                
            } else if (StringUtil.equals(ConnectivityManager.CONNECTIVITY_ACTION, action)) {

                // 网络状态变化
                boolean connected = NetworkStateProvider.isNetworkConnected(context);
                // Only a change to connected is handled; losing the network does nothing.
                if (connected) {
                    handleNetworkConnectedEvent(context);
                }
            }
        }
    };
    
    /** 当前请求状态：失败 */
    private final int STATE_FAILED = 0;
    
    /** 当前请求状态：请求中 */
    private final int STATE_REQUESTING = 1;
    
    /** 当前请求状态：成功 */
    private final int STATE_SUCCEEDED = 2;
    
    /** 闹钟操作的辅助类  */
    private AlarmRequestManager alarmRequestManager;
    
    /** 
     * 私有构造方法。
     */
    private PushManagerImpl() {
        alarmRequestManager = new AlarmRequestManager();
    }
    
    /**
     * 从配置文件中读取下一次请求时间
     */
    private static long readNextRequestTime() {
        Logger.d("PushManager", "readNextRequestTime()");
        
        PushSetting setting = PushSetting.getInstance();
        // Epoch milliseconds written by scheduleNextAlarm; resumePush and generateNextAlarm read
        // it back.
        long dateTime = setting.getLongSetting("com.iflytek.blc.push.IFLY_NEXT_REQUEST_NOTICE_TIME");        
        
        Logger.d("PushManager", "readNextRequestTime | next request time = " 
                + DateFormat.toString(new Date(dateTime), "yyyy-MM-dd HH:mm:ss"));
        
        return dateTime;
    }
    
    /**
     * 生成下一次请求的闹钟
     * @param context Context
     */
    private void generateNextAlarm(Context context) {
        Logger.d("PushManager", "generateNextAlarm()");        
        Logger.d("PushManager", "genNextRequestTime()");
        
        RequestTimeGenerator requestTimeGenerator = new RequestTimeGenerator();
        // Candidate time for the next pull, derived from pushInterval in minutes; it may be moved
        // earlier below.
        long nextRequestTime = requestTimeGenerator.getNextRandom(pushInterval);
        
        
        // 检测必推时间点，如果当前时间落在必推时间区域，获取间隔时间中的推送时间必须落在必推区间
        if (!mustPushRange.isEmpty()) {
            
            // The reference point here is the stored next-request time, not the current clock.
            long now = readNextRequestTime();
            
            BlcTimePoint nowTime = new BlcTimePoint(now);
            BlcTimePoint offsetTime = new BlcTimePoint(nextRequestTime);
            
            Iterator<BlcTimeRange> iterator = mustPushRange.iterator();
            while (iterator.hasNext()) {
                BlcTimeRange timeRange = iterator.next();
                BlcTimePoint start = timeRange.getStartPoint();
                BlcTimePoint end = timeRange.getEndPoint();
                
                
                // Only when the stored time compares before the range start is the candidate
                // adjusted: each pass takes off 5 × 60,000 = 300,000 ms and rebuilds offsetTime,
                // looping while its comparison with the range end returns more than 1.
                if (nowTime.compareTo(start) < 0) {// 当前时间小于开始时间
                    
                    // 请求时间晚于结束时间时，逐步提前请求时间
                    while (offsetTime.compareTo(end) > 1) {
                        // 向前推5分钟
                        nextRequestTime = nextRequestTime - 5 * MILLIS_PER_MINUTE;
                        offsetTime = new BlcTimePoint(nextRequestTime);
                    }
                }
            }
        }
        
        Logger.d("PushManager", "genNextRequestTime() | ----> " + DateFormat.toString(new Date(nextRequestTime), "yyyy-MM-dd HH:mm:ss"));

        // 设置闹钟
        scheduleNextAlarm(context, nextRequestTime);
    }
    
    /**
     * 设置闹钟广播
     * @param context Context
     * @param timeMillis 下一次请求的时间
     */
    final void scheduleNextAlarm(Context context, long timeMillis) {
        
        // 设置闹钟
        Logger.d("PushManager", "setNextAlarm() | set = " + 
                DateFormat.toString(new Date(timeMillis), "yyyy-MM-dd HH:mm:ss"));
        // The alarm is set first and then the same time is saved, so resumePush can restore it
        // after the process restarts.
        alarmRequestManager.setNextAlarm(context, timeMillis);
        
        // 记录下次请求的时间
        Logger.d("PushManager", "saveNextRequestTime() | next request time = " + 
                DateFormat.toString(new Date(timeMillis), "yyyy-MM-dd HH:mm:ss"));
        PushSetting.getInstance().setSetting("com.iflytek.blc.push.IFLY_NEXT_REQUEST_NOTICE_TIME", timeMillis);
    }
    
    /**
     * 将列表转换为String数组，列表为空时返回null
     * @param params
     * @return
     */
    private static String[] toStringArray(List<String> params) {
        // Gives null, not an empty array, for a null or empty list, so NoticeProxy gets null when
        // there are no ids.
        String[] array = null;
        if (params != null && !params.isEmpty()) {
            array = new String[params.size()];
            params.toArray(array);
        }
        return array;
    }
    
    /**
     * 持久化通知消息
     * @param list NoticeItem集合
     */
    final void saveNoticeItems(List<NoticeItem> list) {
        Logger.d("PushManager", "saveNoticeItems() | save notice items");
    
        // All four checks must pass; with saving off, no DAO (initialize not called) or an empty
        // list, the method does nothing.
        if (isSaveNotice() && null != noticeItemDao && null != list && !list.isEmpty()) {
            List<NoticeItem> itemsToSave = new ArrayList<NoticeItem>();
            for (NoticeItem item: list) {
                boolean saveFlag = true;
                //按typeId选择是否入库
                String key = item.getTypeId();
                // Items without a typeId are never saved, whatever the map holds.
                if (StringUtil.isEmpty(key)) {
                    saveFlag = false;
                } else {
                    // With no map, or an empty one, every item that has a typeId is saved. A
                    // typeId missing from the map is also saved, and a mapped Boolean decides
                    // otherwise. Example: map {"a": false} with items typed "a" and "b" saves only
                    // "b".
                    if (null != typeIdSaveMap && !typeIdSaveMap.isEmpty()) {
                        Boolean value = (Boolean) typeIdSaveMap.get(key);
                        if (null == value) {
                            saveFlag = true;
                        } else {
                            saveFlag = value.booleanValue();
                        }
                    }
                }
                if (saveFlag) {
                    //广播信息入库
                    itemsToSave.add(item);
                }
            }
            // Called even when every item was filtered out, with an empty list.
            noticeItemDao.save(itemsToSave);
        }
    }
        
    /**
     * 返回PushManager实例
     * @return PushManager实例
     */
    public static PushManagerImpl getInstance() {
        return instance;
    }
    
    /**
     * Holds only ranges that passed the checks in addMustPushTimeRange; nothing in this class
     * removes them.
     */
    protected Set<BlcTimeRange> mustPushRange = new HashSet<BlcTimeRange>();
    
    @Override
    public void addMustPushTimeRange(BlcTimeRange timeRange) {
        Logger.d("PushManager", "addMustPushTimeRange()");
        if (null == timeRange || null == timeRange.getStartPoint() || null == timeRange.getEndPoint()) {
            Logger.d("PushManager", "addMustPushTimeRange | range is invalid");
            return;
        }
            
        BlcTimePoint start = timeRange.getStartPoint();
        BlcTimePoint end = timeRange.getEndPoint();
        
        // A range whose end compares before its start is dropped without logging; equal start and
        // end are accepted.
        if (end.compareTo(start) < 0) {
            return;
        }
        
        Logger.d("PushManager", "addMustPushTimeRange | " + timeRange.toString());
        mustPushRange.add(timeRange);
    }

    @Override
    public void destroy(Context context) {
        Logger.d("PushManager", "destroy"); 
        
        // Only stops the alarm and the receiver; the DAO, settings and observer stay in place for
        // a later resumePush.
        stopPush(context);
    }

    @Override
    public NoticeResultManager getNoticeResultManager() {
        Logger.d("PushManager", "getNoticeResultManager()");
        NoticeResultManagerImpl noticeResultManager = null;        
        // Returns null until initialize has created the DAO.
        if (null == noticeItemDao) {
            Logger.d("PushManager", "getNoticeResultManager | noticeItemDao = null"); 
        } else {
            noticeResultManager =  new NoticeResultManagerImpl(noticeItemDao);
        }
        return noticeResultManager;
    }

    
    /**
     * 网络连接时的处理
     * @param context Context
     */
    public void handleNetworkConnectedEvent(Context context) {
        Logger.d("PushManager", "handleNetworkConnectedEvent()");
        
        // 如果最后一次请求失败，则要求立刻重新请求消息
        int status = PushSetting.getInstance().getIntSettings(
                "com.iflytek.blc.push.IFLY_LAST_REQUEST_NOTICE_STATE");
        // Only a stored failed state reacts to a reconnect; requesting or succeeded states are
        // left alone, so a reconnect does not repeat a pull that is running or has worked.
        if (STATE_FAILED == status) {
            
            boolean isInAllowedTime = allowTime == null ? true : allowTime.isInAllowedTime(); 
            
            if (!isInAllowedTime) {
                // 上次请求失败，且不在收发时间段内，设置下次请求时间
                Logger.d("PushManager", "handleNetworkConnectedEvent | is not in Allowed Time---set next request time");
                generateNextAlarm(context);
            }else {
                // 上次请求失败，并且在收发时间段内，重新请求消息
                Logger.d("PushManager", "-------->> last request is failed -> request again!");
                sendRequest(context);
            }
        }
    }
    
    @Override
    public void initialize(Context context) {
        Logger.d("PushManager", "initialize"); 
        
        PushSetting setting = PushSetting.getInstance();
        setting.setContext(context);
        
        // The DAO is built once; later initialize calls keep the existing one.
        if (null == noticeItemDao) {
            PushDbHelper helper = new PushDbHelper(context); 
            noticeItemDao = new NoticeItemDaoImpl(helper);
        }
    }
    
    /**
     * 是否需要持久化通知消息
     * @return true-需要持久化通知消息，false-不需要持久化通知消息
     */
    public boolean isSaveNotice() {
        Logger.d("PushManager", "isSaveNotice() | " + saveNotice);
        return saveNotice;
    }

    @Override
    public void resumePush(Context context) {
        Logger.d("PushManager", "resumePush()");
        
        // A repeated resumePush is a no-op until stopPush clears the flag.
        if (resumed) {
            Logger.d("PushManager", "is resumed----return");
            return;
        }
        
        // 注册接收器
        registerNoticeReceiver(context);

        long nextTime = readNextRequestTime();
        
        // A stored time that has passed, or lies too far ahead, triggers an immediate pull instead
        // of an alarm.
        boolean isOutOfDated = isAlarmOutOfDated(nextTime);
        
        if (!isOutOfDated) {
            // 没有过期，恢复闹钟
            scheduleNextAlarm(context, nextTime);
        } else {
            // 已经过期，立即请求
            sendRequest(context);
        }
        
        // Set only after the receiver is registered and the alarm or request is started.
        resumed = true;
    }
    
    /**
     * 闹钟是否过期
     * @param dateTime long
     * @return boolean
     */
    private boolean isAlarmOutOfDated(long dateTime) {
        
        Logger.d("PushManager", "isAlarmOutOfDated()");
        
        boolean flag = false;
        
        Calendar currentTime = Calendar.getInstance();
        long currentTimeInMillis = currentTime.getTimeInMillis();
        
        Calendar reqTime = Calendar.getInstance();
        reqTime.setTimeInMillis(dateTime);
        
        // 预约广播时间经过了，需要立刻请求
        if ((dateTime - currentTimeInMillis) < 400) {
            flag = true;
        }
        
        // 下次请求时间超出两倍请求间隔，也视为过期
        if ((dateTime - currentTimeInMillis) > pushInterval * 2L * MILLIS_PER_MINUTE) {
            flag = true;
        }
        
        Logger.d("PushManager", "isAlarmDated() | dateTime = " + dateTime + ", current time = " 
                + currentTimeInMillis + ", isOutOfDated = " + flag);
        
        return flag;
    }
    

    @Override
    public void sendRequest(final Context context) {
        
        Logger.d("PushManager", "sendRequest");
        
        BlcPushParam param = null;
        // The observer is asked for parameters only on a first attempt; on retries (retryTime > 0)
        // param stays null and the stored noticeParams are used.
        if (null != pushObserver && retryTime==0) {
            param = pushObserver.onPushBegin();
        }
        
        // Empty defaults mean that, with neither source present, both id arrays become null and an
        // empty extra-info map is sent.
        List<String> allowList = Collections.emptyList();
        List<String> forbidList = Collections.emptyList();
        Map extraInfo = Collections.emptyMap();
        
        // 根据注册的回调，决定本次广播的拉取调用 
        if (null != param) {
            // 根据本次用户操作，动态决定拉取消息
            allowList = param.getAllowIds();
            forbidList = param.getForbidIds();
            extraInfo = param.getExtraInfo();
        } else {
            if (noticeParams != null) {
                allowList = noticeParams.getAllowIds();
                forbidList = noticeParams.getForbidIds();
                extraInfo = noticeParams.getExtraInfo();
            }
        }
        
        // 转换为String数组
        String[] allowIds = toStringArray(allowList);
        String[] forbidIds = toStringArray(forbidList);
        
        // 调用消息推送的接口，拉取指定内容
        NoticeProxy.start(new NoticeObserver() {
            
            @Override
            public void OnNoticeFailure(String errCode, String description) {
                handleRequestError(context, errCode, description);
            }
            
            @Override
            public void OnNoticeSuccess(String code, String description, Notice[] notices) {
                handleRequestSuccess(context, notices);
            }
        }, allowIds, forbidIds, extraInfo);
        
        // 记录当前的请求状态为“请求中”
        PushSetting setting = PushSetting.getInstance();
        // Requesting is neither failed nor succeeded, so handleNetworkConnectedEvent will not
        // start a second pull while this one is open.
        Logger.d("PushManager", "setLastRequestState() | " + STATE_REQUESTING);
        // 设置最后一次请求的状态
        setting.setSetting("com.iflytek.blc.push.IFLY_LAST_REQUEST_NOTICE_STATE", STATE_REQUESTING);
        
    }

    @Override
    public void setNoticeParams(List allowIds, List forbidIds, Map extraInfo) {
        Logger.d("PushManager", "setNoticeParams()");
        
        // Replaces any earlier parameters; they are used whenever the observer gives none or on
        // retries.
        this.noticeParams = new BlcPushParam(allowIds, forbidIds, extraInfo);
    }

    @Override
    public void setPushInterval(int minute) {
        Logger.d("PushManager", "setPushInterval() | " + minute + "M");
        // Stored without checks; used for the random next time and for the stale limit in
        // isAlarmOutOfDated.
        this.pushInterval = minute;
    }

    @Override
    public void setPushObserver(PushObserver pushObserver) {
        Logger.d("PushManager", "setPushObserver()");
        this.pushObserver = pushObserver;
    }

    @Override
    public void setPushTime(List timeRangeList) {
        Logger.d("PushManager", "setPushTime()");
        
        // Replaces the window; once set, allowTime is never null again in this class.
        allowTime = new AllowTime(timeRangeList);
    }

    @Override
    public void setSaveNotice(boolean save) {
        Logger.d("PushManager", "setSaveNotice() | " + save);
        this.saveNotice = save;
    }

    @Override
    public void setSaveNoticeByTypeId(Map typeIdSaveMap) {
        // The map reference is kept and read at save time, so later changes by the caller take
        // effect; values must be Boolean because of the cast in saveNoticeItems.
        this.typeIdSaveMap = typeIdSaveMap;
    }

    @Override
    public void stopPush(Context context) {
        Logger.d("PushManager", "stopPush");        
        
        // Without this guard, stopPush before resumePush would try to unregister a receiver that
        // was never registered.
        if (resumed) {

            // 取消下次请求的闹钟
            Logger.d("PushManager", "cancelNextAlarm()");
            alarmRequestManager.cancelNextAlarm(context);
            
            // 注销广播接收器
            unregisterNoticeReceiver(context);
            
            // 复位恢复标志位
            resumed = false;
        }
    }
    
    /**
     * 注册请求广播
     */
    void registerNoticeReceiver(Context context) {
        Logger.d("PushManager", "registerNoticeReceiver()");
        
        // 注册广播接收器
        if (null != context) {
            // One receiver serves both the alarm action and connectivity changes, and onReceive
            // tells them apart by action.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(PushMsg.getRequestAction(context));
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(receiver, intentFilter);
        }
    }
    

    /**
     * 注销请求广播
     */
    void unregisterNoticeReceiver(Context context) {
        if (null != context) {
            // A null context skips unregistering, and resumed is still cleared by stopPush.
            context.unregisterReceiver(receiver);
        }
    }
    
    /** 请求重试次数 */
    int retryTime = 0;
    
    /** 拉取消息失败的最大重试次数  */
    private final static int MAX_RETRY = 3;
    
    /**
     * 当消息拉取失败时，处理错误
     * @param errCode
     * @param description
     */
    private void handleRequestError(final Context context, String errCode, String description) {
        
        // A null or non-numeric errCode makes parseInt throw here, before the failed state is
        // written.
        int errorCode = Integer.parseInt(errCode);
        
        Logger.d("PushManager", "handleRequestError() | errorCode=" + errorCode);
        
        // 记录最后一次请求为失败
        Logger.d("PushManager", "setLastRequestState() | " + STATE_FAILED);
        PushSetting.getInstance().setSetting("com.iflytek.blc.push.IFLY_LAST_REQUEST_NOTICE_STATE", STATE_FAILED);
        
        Logger.d("PushManager", "retryRequest() | errorCode=" + errorCode + ", info = " + description);
        // Retry trace: retryTime 0 waits 10 s and becomes 1, 1 waits 60 s and becomes 2, 2 waits
        // 300 s and becomes 3. The next failure reports to the observer, resets the count and
        // returns to the regular alarm, so there are four attempts in all.
        if (retryTime >= MAX_RETRY) {
            Logger.d("PushManager", "retryRequest() | retryTime  > MAX_RETRY");
            
            if (null != pushObserver) {
                pushObserver.onPushFailed(errorCode, description);
            }
            
            retryTime = 0;
            
            // 重新生成闹钟
            generateNextAlarm(context);
        } else {
            
            int delay = 10;
            if (0 == retryTime) {
                delay = 10;
            } else if (1 == retryTime) {
                delay = 60;
            } else {
                delay = 5 * 60;
            }
            
            Calendar cal = Calendar.getInstance();
            // Calendar normalises seconds past 59: at 12:00:55 plus 60, the second value 115 rolls
            // over to 12:01:55.
            cal.set(Calendar.SECOND, cal.get(Calendar.SECOND) + delay);
            
            // 设置下一次请求
            scheduleNextAlarm(context, cal.getTimeInMillis());
            
            // Counted after the retry alarm is set; sendRequest reads this count to skip
            // onPushBegin on retries.
            retryTime++;
            
            Logger.d("PushManager", "retryRequest() | retry in next " + delay + "S, and retryTime = " + retryTime);
        }
    }
    
    /**
     * 消息拉取成功的处理
     * @param context
     * @param result
     */
    private void handleRequestSuccess(final Context context, Notice[] result) {
        Logger.d("PushManager", "handleRequestSuccess()");

        // 标记最后一次请求成功
        Logger.d("PushManager", "setLastRequestState() | " + STATE_SUCCEEDED);
        PushSetting.getInstance().setSetting("com.iflytek.blc.push.IFLY_LAST_REQUEST_NOTICE_STATE", STATE_SUCCEEDED);

        // 过滤非法的通知信息
        Logger.d("PushManager", "filterIllegalNotices()");
        
        List<NoticeItem> list = new ArrayList<NoticeItem>();
        
        // A null or empty result gives an empty list, which still goes to the observer.
        if (null != result && result.length != 0) {
            Map<String, NoticeItem> map = new HashMap<String, NoticeItem>();
            for (Notice notice : result) {
                boolean isvalid = false;
                if (null != notice) {
                    String startTime = notice.getStartTime();
                    String endTime = notice.getEndTime();
                    long start = DateFormat.parseTime(startTime, "yyyy-MM-dd HH:mm:ss");
                    long end = DateFormat.parseTime(endTime, "yyyy-MM-dd HH:mm:ss");
                    // Both times must parse to non-negative values with start not after end; a
                    // negative parse result marks the notice invalid.
                    if (start >= 0  && end >= 0 && start <= end) {
                        // 时间正确,有效NoticeItem
                        isvalid = true;
                    }

                }
                // A null notice leaves isvalid false, so the short-circuit stops before
                // notice.getMsgId is called.
                if (isvalid && !StringUtil.isEmpty(notice.getMsgId()) && !StringUtil.isEmpty(notice.getTypeId())) {
                    // 去重
                    NoticeItem item = new NoticeItem(notice);
                    item.setReceiveTime(System.currentTimeMillis());
                    // Keyed by msgId, so a later notice with the same id replaces the earlier one;
                    // the final list order follows the HashMap, not the server.
                    map.put(item.getMsgId(), item);
                }
            }            
            list.addAll(map.values());
        }
        
        // 过滤规则和时间策略后，回调onFilterResult
        if (null != pushObserver) {
            Logger.d("PushManager", "handleRequestSuccess() | pushObserver.onFilterResult");
            // The observer's returned list, not the raw list, is what gets saved and delivered; a
            // null return is not saved.
            List<NoticeItem> filtered = pushObserver.onFilterResult(list);
            
            // 根据上层的处理情况，持久化通知消息
            Logger.d("PushManager", "handleRequestSuccess() | saveNoticeItems");
            saveNoticeItems(filtered);
            
            Logger.d("PushManager", "handleRequestSuccess() | pushObserver.onPushSuccess");
            // 如果注册了消息回调接口，进行回调
            pushObserver.onPushSuccess(filtered);
        }
        
        // 重新生成闹钟
        generateNextAlarm(context);
        
        // Reset only after the alarm is set, so the next cycle starts as a first attempt and asks
        // the observer for parameters again.
        retryTime=0;
    }
}
