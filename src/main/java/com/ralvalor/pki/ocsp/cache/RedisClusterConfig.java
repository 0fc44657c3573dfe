/*
 * Builds the Redis cluster client bean from the comma-separated redis.cluster.nodes property. Each
 * entry is trimmed and collected in a set, so a repeated node counts once.
 */
package com.ralvalor.pki.ocsp.cache;

import java.util.HashSet;
import java.util.Set;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.JedisCluster;

/**
 * Redis集群客户端，节点由 redis.cluster.nodes 配置（host:port，逗号分隔）
 */
@Configuration
public class RedisClusterConfig {

	@Bean
	public RedisClusterClient redisClusterClient(Environment env) {
		Set<HostAndPort> nodes = new HashSet<>();
		// The property is required: when it is absent, getProperty returns null, split fails and
		// the context does not start.
		for (String node : env.getProperty("redis.cluster.nodes").split(",")) {
			nodes.add(HostAndPort.from(node.trim()));
		}
		return new RedisClusterClient(new JedisCluster(nodes));
	}
}
