/*
 * Implements NoticeResultManager by logging each call and forwarding it to the NoticeItemDao given
 * at construction. When the DAO is null, writes do nothing and reads return a neutral value: null
 * from get and getAllNotices, an empty Pagination from getNotices, and 0 from both unread counts.
 * Its only logic of its own is toOrderBys, which turns an OrderbyType into the OrderBy array that
 * the DAO's paged queries take.
 */
package com.iflytek.blc.push;

import com.iflytek.blc.page.OrderBy;
import com.iflytek.blc.page.Pagination;
import com.iflytek.blc.push.dao.NoticeItemDao;
import com.iflytek.blc.push.entity.NoticeItem;
import com.iflytek.blc.util.Logger;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.List;

public class NoticeResultManagerImpl implements NoticeResultManager {

    /**
     * Tag passed to every Logger.d call in this class.
     */
    private final String logTag = "NoticeResultManagerImpl";

    /**
     * Set only in the constructor; null is accepted, and every method checks for it before use.
     */
    private NoticeItemDao mNoticeItemDao = null;

    /**
     * Takes the DAO that performs all storage work for this manager.
     */
    public NoticeResultManagerImpl(NoticeItemDao entityService) {
        this.mNoticeItemDao = entityService;
    }

    public void clearAll() {
        Logger.d(logTag, "clearAll()");
        if (mNoticeItemDao != null) {
            mNoticeItemDao.clearAll();
        }
    }

    public NoticeItem get(String msgId) {
        Logger.d(logTag, "get () | msgId = " + msgId);
        if (mNoticeItemDao == null) {
            return null;
        } else {
            return mNoticeItemDao.getNoticeItem(msgId);
        }
    }

    /**
     * Unlike getNotices, this returns null rather than an empty page when there is no DAO.
     */
    public Pagination getAllNotices(int pageNo, int pageSize, OrderbyType orderbyType) {
        Logger.d(logTag, "getAllNotices()");
        if (mNoticeItemDao == null) {
            return null;
        } else {
            return mNoticeItemDao.getAllNotices(pageNo, pageSize, toOrderBys(orderbyType));
        }
    }

    public long getUnReadNoticesCount() {
        Logger.d(logTag, "getUnReadNoticesCount()");
        // Starts at 0, so a missing DAO reports no unread notices.
        long unRead = 0;
        if (mNoticeItemDao != null) {
            unRead = mNoticeItemDao.getUnReadNoticeCount();
            Logger.d(logTag, "getUnReadNoticesCount() | unRead = " + unRead);
        }
        return unRead;
    }

    public void setNoticeHasRead(String msgId) {
        Logger.d(logTag, "setNoticeHasRead() | + msgId = " + msgId);
        if (mNoticeItemDao != null) {
            mNoticeItemDao.setNoticeHasRead(msgId);
        }
    }

    public void setNoticeClosed(String msgId) {
        Logger.d(logTag, "setNoticeClosed() | + msgId = " + msgId);
        if (mNoticeItemDao != null) {
            mNoticeItemDao.setNoticeClosed(msgId);
        }
    }

    @Override
    public Pagination getNotices(List msgIds, List iTypes, int page, int pageSize, OrderbyType orderbyType) {
        Logger.d(logTag, "getNotices()");
        if (mNoticeItemDao == null) {
            // Instead of returning null, builds a Pagination from the requested page and pageSize
            // with 0 and an empty list, so callers can read it like a real result.
            return new Pagination(page, pageSize, 0, Collections.<NoticeItem> emptyList());
        } else {
            return mNoticeItemDao.getNotices(msgIds, iTypes, page, pageSize, toOrderBys(orderbyType));
        }
    }

    @Override
    public long getUnReadNoticesCount(List iTypes) {
        Logger.d(logTag, "getUnReadNoticesCount()");
        if (mNoticeItemDao == null) {
            return 0;
        } else {
            // The type list goes to the DAO unchanged; how null or empty lists are treated is up
            // to the DAO.
            return mNoticeItemDao.getUnReadNoticesCount(iTypes);
        }
    }

    @Override
    public void clearOutOfDated(Timestamp time) {
        Logger.d(logTag, "clearOutOfDated()");
        if (mNoticeItemDao != null) {
            // The cutoff time is passed through unchanged; which notices count as out of date is
            // decided by the DAO.
            mNoticeItemDao.clearOutOfDated(time);
        }
    }

    @Override
    public void setNoticeHasRead(List msgIds, List iTypes) {
        Logger.d(logTag, "setNoticeHasRead()");
        if (mNoticeItemDao != null) {
            mNoticeItemDao.setNoticeHasRead(msgIds, iTypes);
        }
    }

    @Override
    public void delete(String msgId) {
        Logger.d(logTag, "delete () | msgId = " + msgId);
        if (mNoticeItemDao != null) {
            mNoticeItemDao.delete(msgId);
        }
    }

    @Override
    public void delete(List msgIds, List iTypes) {
        Logger.d(logTag, "delete()");
        if (mNoticeItemDao != null) {
            // Both filter lists go to the DAO unchanged; the interface documents a null or empty
            // list as matching no records.
            mNoticeItemDao.delete(msgIds, iTypes);
        }
    }

    /**
     * 转换查询修改器
     *
     * @param orderbyType
     *            排序规则
     * @return 转换过的查询修改器数组
     */
    private static OrderBy[] toOrderBys(OrderbyType orderbyType) {
        // A null rule is passed on as a null array, leaving the order to the DAO's default.
        if (orderbyType == null) {
            return null;
        }
        OrderBy ob;
        // Each constant picks ascending or descending order on receiveTime, startTime or endTime;
        // for example, StartTimeDESC gives {OrderBy.desc("startTime")}, and any other constant
        // falls back to ascending receiveTime.
        switch (orderbyType) {
            case ReceiveTimeASC:
                ob = OrderBy.asc("receiveTime");
                break;
            case ReceiveTimeDESC:
                ob = OrderBy.desc("receiveTime");
                break;
            case StartTimeASC:
                ob = OrderBy.asc("startTime");
                break;
            case StartTimeDESC:
                ob = OrderBy.desc("startTime");
                break;
            case EndTimeASC:
                ob = OrderBy.asc("endTime");
                break;
            case EndTimeDESC:
                ob = OrderBy.desc("endTime");
                break;
            default:
                ob = OrderBy.asc("receiveTime");
                break;
        }
        // A non-null rule always yields an array with exactly one OrderBy.
        return new OrderBy[]{ob};
    }

    @Override
    public void reduceDisplayCount(String msgId) {
        Logger.d(logTag, "reduceDisplayCount() | + msgId = " + msgId);
        // No braces here, so only the DAO call is guarded by the null check.
        if (mNoticeItemDao != null)
            mNoticeItemDao.reduceDisplayCount(msgId);

    }

    @Override
    public void reduceDisplayCount(List msgIds, List iTypes) {
        Logger.d(logTag, "reduceDisplayCount()");
        if (mNoticeItemDao != null)
            mNoticeItemDao.reduceDisplayCount(msgIds, iTypes);

    }

    @Override
    public void setNoticeLocalUri(String msgId, String localUri) {
        Logger.d(logTag, "setNoticeLocalUri()");
        if (mNoticeItemDao != null) {
            mNoticeItemDao.setNoticeLocalUri(msgId, localUri);
        }
    }

    /**
     * Storing the list is left entirely to the DAO; with no DAO, the notices are dropped silently.
     */
    @Override
    public void save(List notices) {
        Logger.d(logTag, "save()");
        if (mNoticeItemDao != null) {
            mNoticeItemDao.save(notices);
        }
    }
}
