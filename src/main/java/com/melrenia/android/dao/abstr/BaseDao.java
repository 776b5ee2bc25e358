package com.melrenia.android.dao.abstr;

import java.io.Serializable;
import java.util.List;

/**
 * 基础DAO实现顶级接口,规范常用的操作
 * @param <T> POJO类型
 */
public interface BaseDao<T extends Object> {

	/**
	 * 增:add
	 * @param t POJO对象
	 * @return 操作结果
	 */
	int add(T t);
	
	/**
	 * 删:delete
	 * @param t POJO对象
	 * @return 操作结果
	 */
	int delete(T t);
	
	/**
	 * 改:update
	 * @param t POJO对象
	 * @return 操作结果
	 */
	int update(T t);
	
	/**
	 * 查:findById
	 * @param id POJO对象唯一id
	 * @return POJO对象
	 */
	T findById(Serializable id);
	
	/**
	 * 查:findByAttr
	 * @param attr 属性字段名称
	 * @param value 属性字段值
	 * @return POJO对象
	 */
	T findByAttr(String attr, String value);
	
	/**
	 * 查:findAll
	 * @return POJO对象列表
	 */
	List<T> findAll();
	
	/**
	 * 清空当前类对应的数据基表
	 * @return 操作影响的数据条数 否则返回-1
	 */
	int clear();
	
	/**
	 * Deletes by an int primary key, whereas findById accepts any Serializable id; each subclass
	 * decides how that id is matched.
	 */
	int deleteById(int id);

	/**
	 * 开启事务
	 */
	void beginTransaction();

	/**
	 * 提交并结束事务
	 */
	void endTransaction();

	/**
	 * 回滚事务
	 */
	void rollback();

	/**
	 * 关闭数据库连接
	 */
	void close();
}
