/*
 * Wraps one Jedis connection pool behind a lazily created singleton. A setup overload must run
 * before get or put, since the pool is null until then, and each setup replaces the static pool
 * for every user. Each call borrows a connection, prefixes the key with the redis.key property and
 * hands the connection back in finally; a connection failure returns it as broken and yields null.
 */
package pt.sapo.travelapi.site.handler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pt.sapo.travelapi.site.Constants;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.exceptions.JedisConnectionException;

public class Redis {
	
	private static final Logger log = LoggerFactory
			.getLogger(Redis.class);

	
	private static JedisPool jedisConnection = null;	
	
	/**
	 * The holder creates the instance on the first getInstance call, and class initialization runs
	 * that creation once.
	 */
	private static class RedisLoader {
		private static final Redis INSTANCE = new Redis();
	}

	private Redis() {		
		// While the holder builds INSTANCE the field is still null, so this passes; it throws only
		// if the constructor is reached again later.
		if (RedisLoader.INSTANCE != null) {
			throw new IllegalStateException("Already instantiated");
		}
	}

	public static Redis getInstance() {
		return RedisLoader.INSTANCE;
	}	

	public void setup(String hostname, int port, String pass) {
		RedisLoader.INSTANCE.jedisConnection = new JedisPool(new JedisPoolConfig(),
				hostname, port, 2000, pass);
	}

	public void setup(String hostname, int port) {
		RedisLoader.INSTANCE.jedisConnection = new JedisPool(new JedisPoolConfig(),
				hostname, port, 2000);
	}
	
	public void setup(String hostname, String port) {
		// A non-numeric port throws NumberFormatException here, before any pool is created.
		int portInt = Integer.parseInt(port);
		RedisLoader.INSTANCE.jedisConnection = new JedisPool(new JedisPoolConfig(),
				hostname, portInt, 2000);
	}

	
	public String get(String key) {
		Jedis jedis = jedisConnection.getResource();	
		String response = null;
		try {
			 response = jedis.get(Constants.properties.getProperty("redis.key")+key);
		} catch (JedisConnectionException e) {
			jedisConnection.returnBrokenResource(jedis);
			jedis = null;
			return response;
		} finally {
			jedisConnection.returnResource(jedis);
		}
		return response;
	}
	
	public String put(String key, String value) {
		Jedis jedis = jedisConnection.getResource();
		String response = null;
		try {
			response = jedis.set(Constants.properties.getProperty("redis.key")+key, value);
		} catch (JedisConnectionException e) {
			jedisConnection.returnBrokenResource(jedis);
			jedis = null;
			return response;
		} finally {
			jedisConnection.returnResource(jedis);
		}
		return response;
	}
	
	/**
	 * Sets the value, then gives the prefixed key a lifetime of seconds with a second command.
	 */
	public String put(String key, String value, int seconds) {
		Jedis jedis = jedisConnection.getResource();
		String response = null;
		try {
			response = jedis.set(Constants.properties.getProperty("redis.key")+key, value);
			jedis.expire(Constants.properties.getProperty("redis.key")+key, seconds);
		} catch (JedisConnectionException e) {
			jedisConnection.returnBrokenResource(jedis);
			jedis = null;
			return response;
		} finally {
			jedisConnection.returnResource(jedis);
		}
		return response;
	}
	
	
}
