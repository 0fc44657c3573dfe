package com.ralvalor.pki.ocsp.cache;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.JedisCluster;
import redis.clients.jedis.Tuple;

/**
 * Thin wrapper over JedisCluster. Each method forwards one command, and cluster exceptions reach
 * the caller unchanged.
 */
public class RedisClusterClient {

	private Logger logger = LoggerFactory.getLogger(getClass());            // 日志记录

	// Jedis集群连接
	private JedisCluster jedisCluster;

	public RedisClusterClient(JedisCluster jedisCluster) {
		this.jedisCluster = jedisCluster;
	}

	/**
	 * 删除一或多个key的值
	 * @param keys
	 * @return
	 */
	public Long del(String... keys) {
		// Redis Cluster rejects a multi-key command whose keys hash to different slots, so several
		// keys passed together must share a slot. The same applies to mset and mget.
		return jedisCluster.del(keys);
	}

	/**
	 * 以下是String部分的属性
	 */


	/**
	 * 设置一个key的值
	 * @param key
	 * @param value
	 * @return
	 */
	public String set(String key,String value){
		return jedisCluster.set(key, value);
	}

	/**
	 * 获取key的值
	 * @param key
	 * @return
	 */
	public String get(String key){
		return jedisCluster.get(key);
	}

	/**
	 * 设置key的过期时间
	 * @param key
	 * @param seconds
	 * @return
	 */
	public Long expire(String key, int seconds){
		return jedisCluster.expire(key, seconds);
	}

	/**
	 * 获取key的值，并设置key新的值
	 * @param key
	 * @param value
	 * @return
	 */
	public String getSet(String key, String value){
		return jedisCluster.getSet(key, value);
	}

	/**
	 * 设置key的值，并且设置过期时间
	 * @param key
	 * @param seconds
	 * @param value
	 * @return
	 */
	public String setex(String key, int seconds, String value){
		return jedisCluster.setex(key, seconds, value);
	}


	/**
	 * 只有在设置成功的时候返回true,设置失败返回false
	 * @param key
	 * @param value
	 * @return
	 */
	public boolean setnx(String key,String value){
		// SETNX replies 1 when the key was created and 0 when it already existed, so false means
		// the value was left unchanged.
		return jedisCluster.setnx(key, value) == 1 ? true : false;
	}

	/**
	 * 设置多对key-value的值
	 * @param keysvalues
	 * @return
	 */
	public String mset(String... keysvalues){
		// Arguments alternate key, value, key, value. An odd count is rejected by Redis.
		return jedisCluster.mset(keysvalues);
	}

	/**
	 * 获取多个key的值
	 * @param keys
	 * @return
	 */
	public List<String> mget(String... keys){
		return jedisCluster.mget(keys);
	}


	/**
	 * 判断key是否存在
	 * @param key
	 * @return
	 */
	public boolean exists(String key){
		return jedisCluster.exists(key);
	}

	/**
	 * 以下是List部分的属性
	 */

	/**
	 * 从左侧（头部）向队列中添加元素
	 * @param key
	 * @param values
	 * @return
	 */
	public Long lpush(String key, String... values){
		return jedisCluster.lpush(key, values);
	}

	/**
	 * 从右侧（尾部）向队列中添加元素
	 * @param key
	 * @param values
	 * @return
	 */
	public Long rpush(String key,String... values){
		return jedisCluster.rpush(key, values);
	}

	/**
	 * 从队列左侧（头部）删除一个元素
	 * @param key
	 * @return
	 */
	public String lpop(String key){
		return jedisCluster.lpop(key);
	}

	/**
	 * 从队列右侧删除一个元素
	 * @param key
	 * @return
	 */
	public String rpop(String key){
		return jedisCluster.rpop(key);
	}

	public Long llen(String key) {
		return jedisCluster.llen(key);
	}

	public Boolean lremOne(String key, String value) {
		// A count of 1 removes the first match scanning from the head. The result is true only if
		// at least one element was removed.
		return jedisCluster.lrem(key, 1, value)!=0 ? true : false;
	}

	public Boolean rremOne(String key, String value) {
		// A count of -1 removes the first match scanning from the tail.
		return jedisCluster.lrem(key, -1, value)!=0 ? true : false;
	}

	public Boolean remAll(String key, String value) {
		// A count of 0 removes every matching element.
		return jedisCluster.lrem(key, 0, value)!=0 ? true : false;
	}

	/**
	 * 从头部开始截取List的元素
	 * @param key
	 * @param start
	 * @param end
	 * @return
	 */
	public List<String> lrange(String key,long start,long end){
		return jedisCluster.lrange(key, start, end);
	}

	/**
	 * key1表示源队列的key，key2表示目标队列的key，这个命令最后将k1中删除的记录放到了k2中
	 * @param srckey
	 * @param dstkey
	 * @return
	 */
	public String brpoplpush(String srckey,String dstkey) {
		// Timeout 0 blocks without limit until srckey has an element, holding the connection for
		// the whole wait.
		return jedisCluster.brpoplpush(srckey, dstkey, 0);
	}

	/**
	 * 以下是Hash部分的属性
	 */

	/**
	 * 向Hash中设置一个属性值
	 * @param key
	 * @param field
	 * @param value
	 * @return
	 */
	public Long hset(String key, String field, String value) {
		return jedisCluster.hset(key, field, value);
	}

	/**
	 * 从Hash中查询一个属性的值
	 * @param key
	 * @param field
	 * @return
	 */
	public String hget(String key,String field){
		return jedisCluster.hget(key, field);
	}

	/**
	 * 判断一个field是否存在Hash中
	 * @param key
	 * @param field
	 * @return
	 */
	public boolean hexists(String key,String field){
		return jedisCluster.hexists(key, field);
	}

	/**
	 * 获取Hash中field的数量
	 * @param key
	 * @return
	 */
	public Long hlen(String key){
		return jedisCluster.hlen(key);
	}

	/**
	 * 删除Hash中的某些field
	 * @param key
	 * @param fields
	 * @return
	 */
	public Long hdel(String key, String... fields){
		return jedisCluster.hdel(key, fields);
	}

	/**
	 * Hash中所有field
	 * @param key
	 * @return
	 */
	public Set<String> hkeys(String key) {
		return jedisCluster.hkeys(key);
	}

	/**
	 * 向Hash中设置多个属性值
	 * @param key
	 * @param hash
	 */
	public void hmset(String key,Map<String,String> hash){
		jedisCluster.hmset(key, hash);
	}

	/**
	 * 从Hash中获取多个属性值
	 * @param key
	 * @param fields
	 * @return
	 */
	public List<String> hmget(String key,String... fields){
		return jedisCluster.hmget(key, fields);
	}

	/**
	 * 获取Hash中所有的属性值
	 * @param key
	 * @return
	 */
	public Map<String, String> hgetAll(String key) {
		return jedisCluster.hgetAll(key);
	}

	/**
	 * 以下是zset部分的属性
	 */
	/**
	 * 为sorted set添加一组元素
	 * @param key
	 * @param members
	 */
	public void zadd(String key,Map<String,Double> members){
		jedisCluster.zadd(key, members);
	}

	/**
	 * 向sorted set 添加或者更新一条数据
	 * @param key
	 * @param member
	 * @param score
	 */
	public void zaddOrUpdate(String key,String member,double score){
		jedisCluster.zadd(key, score, member);
	}

	/**
	 * 范围查询元素集合，查询score在最小值和最大值之间的元素
	 * @param key
	 * @param min
	 * @param max
	 * @return
	 */
	public Set<String> zrangeGteMinLteMax(String key,double min,double max){
		return jedisCluster.zrangeByScore(key, min, max);
	}

	/**
	 * 范围查询元素集合，查询score最小值到最大值之间的元素，但是不包含max
	 * @param key
	 * @param min
	 * @param max
	 * @return
	 */
	public Set<String> zrangeGteMinLtMax(String key,double min,double max){
		// A leading "(" makes a bound exclusive. For example, min 1.0 and max 5.0 are sent as
		// "1.0" and "(5.0", so a member scored exactly 5.0 is left out.
		return  jedisCluster.zrangeByScore(key, String.valueOf(min), "(" + max);
	}

	/**
	 * 范围查询元素集合，查询score最小值到最大值之间的元素，但是不包含min
	 * @param key
	 * @param min
	 * @param max
	 * @return
	 */
	public Set<String> zrangeGtMinLteMax(String key,double min,double max){
		return jedisCluster.zrangeByScore(key, "(" + min, String.valueOf(max));
	}

	/**
	 * 范围查询元素集合，查询score最小值到最大值之间的元素，但是不包含min和max
	 * @param key
	 * @param min
	 * @param max
	 * @return
	 */
	public Set<String> zrangeGtMinLtMax(String key,double min,double max){
		return jedisCluster.zrangeByScore(key, "(" + min, "(" + max);
	}


	/**
	 * 范围查询元素集合，查询score大于给定值的所有元素
	 * @param key
	 * @param score 需要过滤的最小score
	 * @return
	 */
	public Set<String> zrangeGtScore(String key,double score){
		double max = 0 ;
		// zrange -1..-1 fetches the highest-scored member, and its score becomes the inclusive
		// upper bound. On a missing or empty key, max stays 0 and the result is empty anyway.
		Set<Tuple> set  = jedisCluster.zrangeWithScores(key,-1,-1) ;
		if(null != set  && set.iterator().hasNext()){
			max = set.iterator().next().getScore() ;
		}
		return jedisCluster.zrangeByScore(key, "(" + score, String.valueOf(max));
	}

	/**
	 * 范围查询元素集合：查询score大于等于给定值的所有元素
	 * @param key
	 * @param score
	 * @return
	 */
	public Set<String> zrangeGteScore(String key, double score){
		double max = 0 ;
		Set<Tuple> set  = jedisCluster.zrangeWithScores(key,-1,-1) ;
		if(null != set  && set.iterator().hasNext()){
			max = set.iterator().next().getScore() ;
		}
		// Both bounds are inclusive here, so a member scored exactly equal to score is returned.
		return jedisCluster.zrangeByScore(key,score,max) ;
	}

	/**
	 * 范围查询元素集合，查询score小于给定值的所有元素
	 * @param key
	 * @param score 需要过滤的最大score
	 * @return
	 */
	public Set<String> zrangeLtScore(String key, double score){
		double min = 0 ;
		// zrange 0..0 fetches the lowest-scored member, and its score becomes the inclusive lower
		// bound. On a missing key, min stays 0.
		Set<Tuple> set  = jedisCluster.zrangeWithScores(key,0,0) ;
		if(null != set && set.iterator().hasNext() ){
			min = set.iterator().next().getScore() ;
		}
		return jedisCluster.zrangeByScore(key, String.valueOf(min), "("+ score);
	}

	/**
	 * 范围查询元素集合，查询score小于等于给定值的所有元素
	 * @param key
	 * @param score
	 * @return
	 */
	public Set<String> zrangeLteScore(String key, double score) {
		double min = 0 ;
		Set<Tuple> set  = jedisCluster.zrangeWithScores(key,0,0) ;
		if(null != set && set.iterator().hasNext() ){
			min = set.iterator().next().getScore() ;
		}
		// Both bounds are inclusive, from the lowest stored score up to score.
		return jedisCluster.zrangeByScore(key,min,score) ;
	}


}
