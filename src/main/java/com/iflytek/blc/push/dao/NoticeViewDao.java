/*
 * Declares no methods of its own beyond those inherited from BaseDao.
 */
package com.iflytek.blc.push.dao;

import com.iflytek.blc.orm.dao.BaseDao;

public interface NoticeViewDao extends BaseDao {

}
