/*
 * Three DAOs share one helper: baseNoticeDao and clientNoticeDao write their own tables, while
 * itemDao, bound to NoticeItem, only reads joined rows through raw SQL, so its own table name
 * never enters a query. Saves run as one transaction. Deletions clear client rows before base rows
 * as separate statements, and the flag and count updates touch t_clientnotice alone.
 */
package com.iflytek.blc.push.dao.impl;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.iflytek.blc.orm.dao.impl.BaseDaoImpl;
import com.iflytek.blc.page.OrderBy;
import com.iflytek.blc.page.Pagination;
import com.iflytek.blc.push.dao.NoticeItemDao;
import com.iflytek.blc.push.entity.BaseNotice;
import com.iflytek.blc.push.entity.ClientNotice;
import com.iflytek.blc.push.entity.NoticeItem;
import com.iflytek.blc.util.StringUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Notice items over two tables: the notice content in t_basenotice and the client state in
 * t_clientnotice, joined by msgId. A pair of lists selects the notices whose msgId is in the first
 * and whose typeId is in the second; a null or empty list selects nothing.
 */
public class NoticeItemDaoImpl implements NoticeItemDao {

	/**
	 * 通知与其客户端状态的连接查询
	 */
	private static final String SELECT_ITEMS = "SELECT b.*, c.readFlag, c.closeFlag, c.displayCount, c.localPicUri"
			+ " FROM t_basenotice b LEFT JOIN t_clientnotice c ON b.msgId = c.msgId";

	/**
	 * 未读且未关闭
	 */
	private static final String UNREAD = " IFNULL(c.readFlag, 0) = 0 AND IFNULL(c.closeFlag, 0) = 0";

	private final SQLiteOpenHelper dbHelper;
	private final BaseNoticeDaoImpl baseNoticeDao;
	private final ClientNoticeDaoImpl clientNoticeDao;
	private final BaseDaoImpl itemDao;

	public NoticeItemDaoImpl(SQLiteOpenHelper dbHelper) {
		this.dbHelper = dbHelper;
		// The two table DAOs get explicit entity classes instead of deriving them from their own
		// names.
		this.baseNoticeDao = new BaseNoticeDaoImpl(dbHelper, BaseNotice.class);
		this.clientNoticeDao = new ClientNoticeDaoImpl(dbHelper, ClientNotice.class);
		this.itemDao = new BaseDaoImpl(dbHelper, NoticeItem.class);
	}

	private static boolean isEmpty(List<String> list) {
		return list == null || list.isEmpty();
	}

	/**
	 * "(?, ?, ...)"
	 */
	private static String marks(int n) {
		// marks(3) gives (?, ?, ?); callers check for empty lists first, since marks(0) gives ().
		StringBuilder sb = new StringBuilder("(");
		for (int i = 0; i < n; i++) {
			sb.append(i == 0 ? "?" : ", ?");
		}
		return sb.append(")").toString();
	}

	/**
	 * 两个列表选出的msgId的子查询
	 */
	private static String selectedMsgIds(List<String> msgIdList, List<String> typeIdList) {
		// Placeholders hold the msgIds first, then the typeIds, the same order concat produces for
		// the bind values; two ids and one type take three arguments.
		return "SELECT msgId FROM t_basenotice WHERE msgId IN " + marks(msgIdList.size()) + " AND typeId IN "
				+ marks(typeIdList.size());
	}

	private static String[] concat(List<String> first, List<String> second) {
		List<String> all = new ArrayList<String>(first);
		all.addAll(second);
		return all.toArray(new String[all.size()]);
	}

	/**
	 * 排序条件为null时按接收时间升序
	 */
	private static OrderBy[] orderOrDefault(OrderBy[] order) {
		// An empty array is passed through unchanged, so the page gets no ORDER BY at all.
		return order == null ? new OrderBy[] { OrderBy.asc("receiveTime") } : order;
	}

	/**
	 * 保存一条通知：同msgId的通知内容被替换，已有的客户端状态保留。
	 */
	private void saveItem(SQLiteDatabase db, NoticeItem item) {
		// Delete then insert replaces the content row. The client row is added only when it is
		// missing, so the read and closed flags and displayCount survive a re-save, and a new row
		// starts from the item's displayCount.
		db.execSQL("DELETE FROM t_basenotice WHERE msgId = ?", new Object[] { item.getMsgId() });
		baseNoticeDao.insert(db, item, false);
		if (clientNoticeDao.getByMsgId(item.getMsgId()) == null) {
			clientNoticeDao.insert(db, new ClientNotice(item.getMsgId(), item.getDisplayCount()), false);
		}
	}

	@Override
	public void save(NoticeItem noticeVo) {
		if (noticeVo == null) {
			return;
		}
		// A single item goes through the list path, so it gets the same transaction handling.
		save(Collections.singletonList(noticeVo));
	}

	@Override
	public void save(List<NoticeItem> noticeVoList) {
		if (noticeVoList == null || noticeVoList.isEmpty()) {
			return;
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (NoticeItem item : noticeVoList) {
				// Null items and items whose msgId StringUtil.isEmpty rejects are skipped
				// silently; any exception skips setTransactionSuccessful, so endTransaction rolls
				// back every item in the batch.
				if (item != null && !StringUtil.isEmpty(item.getMsgId())) {
					saveItem(db, item);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 当前时间在起止时间内的通知
	 */
	@Override
	public Pagination getAllNotices(int pageNo, int pageSize, OrderBy[] order) {
		String now = String.valueOf(System.currentTimeMillis());
		// SELECT_ITEMS is a LEFT JOIN, so a notice without a client row still appears, with NULL
		// client columns that toEntity skips; BETWEEN includes both ends.
		return itemDao.find(SELECT_ITEMS + " WHERE ? BETWEEN b.startTime AND b.endTime", new String[] { now },
				pageNo, pageSize, orderOrDefault(order));
	}

	@Override
	public Pagination getNotices(List<String> msgIdList, List<String> userIdList, int pageNo, int pageSize,
			OrderBy[] order) {
		if (isEmpty(msgIdList) || isEmpty(userIdList)) {
			// No query runs for an empty list, and the page reports a total of 0.
			return new Pagination(pageNo, pageSize, 0, Collections.<NoticeItem> emptyList());
		}
		// The values of userIdList are matched against b.typeId.
		String sql = SELECT_ITEMS + " WHERE b.msgId IN " + marks(msgIdList.size()) + " AND b.typeId IN "
				+ marks(userIdList.size());
		return itemDao.find(sql, concat(msgIdList, userIdList), pageNo, pageSize, orderOrDefault(order));
	}

	/**
	 * 指定订阅类型的未读、未关闭通知数
	 */
	@Override
	public long getUnReadNoticesCount(List<String> msgIdList) {
		if (isEmpty(msgIdList)) {
			return 0;
		}
		// The values of msgIdList are matched against b.typeId here; IFNULL in UNREAD counts a
		// notice lacking a client row as unread and open.
		String sql = "SELECT COUNT(*) FROM (" + SELECT_ITEMS + " WHERE" + UNREAD + " AND b.typeId IN "
				+ marks(msgIdList.size()) + ")";
		return itemDao.count(sql, msgIdList.toArray(new String[msgIdList.size()]));
	}

	@Override
	public NoticeItem getNoticeItem(String msgId) {
		if (StringUtil.isEmpty(msgId)) {
			return null;
		}
		List list = itemDao.rawQuery(SELECT_ITEMS + " WHERE b.msgId = ?", new String[] { msgId });
		return list.isEmpty() ? null : (NoticeItem) list.get(0);
	}

	@Override
	public long getUnReadNoticeCount() {
		return clientNoticeDao.getUnReadNoticeCount();
	}

	@Override
	public void delete(String msgId) {
		if (StringUtil.isEmpty(msgId)) {
			return;
		}
		// Client rows go first, matching the order the list deletes need.
		clientNoticeDao.execSql("DELETE FROM t_clientnotice WHERE msgId = ?", new Object[] { msgId });
		baseNoticeDao.delete(msgId);
	}

	@Override
	public void delete(List<String> msgIdList) {
		if (isEmpty(msgIdList)) {
			return;
		}
		Object[] args = msgIdList.toArray();
		clientNoticeDao.execSql("DELETE FROM t_clientnotice WHERE msgId IN " + marks(args.length), args);
		baseNoticeDao.execSql("DELETE FROM t_basenotice WHERE msgId IN " + marks(args.length), args);
	}

	@Override
	public void delete(List<String> msgIdList, List<String> userIdList) {
		if (isEmpty(msgIdList) || isEmpty(userIdList)) {
			return;
		}
		Object[] args = concat(msgIdList, userIdList);
		String selected = selectedMsgIds(msgIdList, userIdList);
		// Client rows must go first: the subquery reads t_basenotice, so deleting base rows
		// earlier would leave it empty and the client rows would stay.
		clientNoticeDao.execSql("DELETE FROM t_clientnotice WHERE msgId IN (" + selected + ")", args);
		baseNoticeDao.execSql("DELETE FROM t_basenotice WHERE msgId IN (" + selected + ")", args);
	}

	@Override
	public void reduceDisplayCount(String msgId) {
		clientNoticeDao.reduceDisplayCount(msgId);
	}

	@Override
	public void reduceDisplayCount(List<String> msgIdList, List<String> userIdList) {
		if (isEmpty(msgIdList) || isEmpty(userIdList)) {
			return;
		}
		// The displayCount > 0 guard stops at zero: a count of 1 drops to 0 and then stays there.
		clientNoticeDao.execSql("UPDATE t_clientnotice SET displayCount = displayCount - 1"
				+ " WHERE displayCount > 0 AND msgId IN (" + selectedMsgIds(msgIdList, userIdList) + ")",
				concat(msgIdList, userIdList));
	}

	@Override
	public void setNoticeClosed(String msgId) {
		clientNoticeDao.setNoticeClosed(msgId);
	}

	@Override
	public void setNoticeHasRead(String msgId) {
		clientNoticeDao.setNoticeHasRead(msgId);
	}

	@Override
	public void setNoticeHasRead(List<String> msgIdList, List<String> userIdList) {
		if (isEmpty(msgIdList) || isEmpty(userIdList)) {
			return;
		}
		// Only rows that are still unread change; rows already read are left alone.
		clientNoticeDao.execSql("UPDATE t_clientnotice SET readFlag = 1"
				+ " WHERE readFlag = 0 AND msgId IN (" + selectedMsgIds(msgIdList, userIdList) + ")",
				concat(msgIdList, userIdList));
	}

	@Override
	public void setNoticeLocalUri(String msgId, String localUri) {
		clientNoticeDao.updateNoticeLocalUri(msgId, localUri);
	}

	/**
	 * 删除结束时间早于time的通知
	 */
	@Override
	public void clearOutOfDated(Timestamp time) {
		if (time == null) {
			return;
		}
		// Compared as epoch milliseconds and strictly earlier, so a notice ending exactly at time
		// is kept; client rows are deleted first, while the subquery can still find their base
		// rows.
		Object[] args = new Object[] { Long.valueOf(time.getTime()) };
		clientNoticeDao.execSql("DELETE FROM t_clientnotice WHERE msgId IN"
				+ " (SELECT msgId FROM t_basenotice WHERE endTime < ?)", args);
		baseNoticeDao.execSql("DELETE FROM t_basenotice WHERE endTime < ?", args);
	}

	@Override
	public void clearAll() {
		// Two separate statements with no transaction around them: the client table first, then
		// the base table.
		clientNoticeDao.clear();
		baseNoticeDao.clear();
	}
}
