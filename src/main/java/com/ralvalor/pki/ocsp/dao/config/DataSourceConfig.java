/*
 * Spring configuration that builds one DynamicDataSource from a master and optional
 * comma-separated slaves. resolveDbConfig turns each one into a Druid pool for MySQL, PostgreSQL
 * or SQLite according to system.database.type. The JDBC template, NutDao and transaction manager
 * all wrap that data source. Because this class is a @Configuration, their calls to
 * dynamicDataSource() return the single container bean, not new pools. txAdvice maps method-name
 * patterns to transaction rules, and txAdviceAdvisor applies it to public methods of service
 * implementation classes.
 */
package com.ralvalor.pki.ocsp.dao.config;

import com.alibaba.druid.pool.DruidDataSource;
import com.ralvalor.pki.ocsp.core.exception.DAOException;
import com.ralvalor.pki.ocsp.dao.DynamicDaoTemplate;
import com.ralvalor.pki.ocsp.dao.DynamicDaoTemplateImpl;
import com.ralvalor.pki.ocsp.dao.DynamicDataSource;
import com.ralvalor.pki.ocsp.dao.DynamicDataSourceTransactionManager;
import com.ralvalor.pki.ocsp.dao.EncryptUtils;
import com.ralvalor.pki.ocsp.dao.SpringDaoRunner;
import com.ralvalor.pki.ocsp.dao.bean.DatabaseTypeEnum;
import com.ralvalor.pki.ocsp.init.ConfigUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.nutz.dao.impl.NutDao;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.Advisor;
import org.springframework.aop.aspectj.AspectJExpressionPointcut;
import org.springframework.aop.support.DefaultPointcutAdvisor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.interceptor.NameMatchTransactionAttributeSource;
import org.springframework.transaction.interceptor.RollbackRuleAttribute;
import org.springframework.transaction.interceptor.RuleBasedTransactionAttribute;
import org.springframework.transaction.interceptor.TransactionAttribute;
import org.springframework.transaction.interceptor.TransactionInterceptor;
import org.sqlite.SQLiteConfig;

@Configuration
public class DataSourceConfig {
    private Logger logger = LoggerFactory.getLogger(getClass());
    @Autowired
    private Environment env;

    /**
     * Startup fails unless the master pool is built. Slave names come from db.slaves: "s1,s2"
     * gives pools read from db.s1.* and db.s2.*. The commons-lang split drops empty entries, so
     * "s1,,s2" still gives two.
     */
    @Bean
    public DynamicDataSource dynamicDataSource() {
        DynamicDataSource dataSource = new DynamicDataSource();
        try {
            // 主库
            dataSource.setMaster(resolveDbConfig("master"));
            logger.info("==>主库数据源初始化完成");
        } catch (IllegalAccessException e) {
            logger.error("主库数据库源初始化失败", e);
            throw new RuntimeException(e);
        }
        // 从库
        String slaves = env.getProperty("db.slaves");
        if (StringUtils.isNotBlank(slaves)) {
            String[] slaveArr = StringUtils.split(slaves, ",");
            for (String item : slaveArr) {
                dataSource.addSlave(resolveDbConfig(item));
                logger.info("==>从库 {} 数据源初始化完成", item);
            }
        }

        return dataSource;
    }

    /**
     * flag picks the property prefix db.<flag>.*, for example db.master.maxActive. Only the
     * MySQL/PostgreSQL branch reads it, so under SQLite the master and every slave open the same
     * file.
     */
    private DruidDataSource resolveDbConfig(String flag) {
        DruidDataSource dataSource = new DruidDataSource();
        int dbType = Integer.parseInt(env.getProperty("system.database.type"));
        // This runs before the branches below, so an unknown code throws IllegalArgumentException
        // here and the DAOException branch is never reached; a missing system.database.type
        // already fails in Integer.parseInt.
        logger.debug("数据源类型是： " + DatabaseTypeEnum.getDescFromType(dbType));
        if (DatabaseTypeEnum.MYSQL.type == dbType || DatabaseTypeEnum.POSTGRESQL.type == dbType) {
            logger.debug("当前连接数据库类型为：" + DatabaseTypeEnum.getDescFromType(dbType));
            dataSource.setUrl(env.getProperty("db." + flag + ".url"));
            // The username and password pass through EncryptUtils.decrypt. They may be stored as
            // the Base64 output of EncryptUtils.main, or as plain text, which decrypt returns
            // unchanged when decryption fails.
            dataSource.setUsername(EncryptUtils.decrypt(env.getProperty("db." + flag + ".username")));
            dataSource.setPassword(EncryptUtils.decrypt(env.getProperty("db." + flag + ".password")));
            dataSource.setDriverClassName(env.getProperty("db." + flag + ".driverClass"));
            // 初始化时建立物理连接的个数
            dataSource.setInitialSize(env.getProperty("db." + flag + ".initialSize", Integer.class));
            // 最小连接池数量
            dataSource.setMinIdle(env.getProperty("db." + flag + ".minIdle", Integer.class));
            // 最大连接池数量
            dataSource.setMaxActive(env.getProperty("db." + flag + ".maxActive", Integer.class));
            // 获取连接时最大等待时间，单位毫秒
            dataSource.setMaxWait(env.getProperty("db." + flag + ".maxWaitMillis", Long.class));
        } else if (DatabaseTypeEnum.SQLITE.type == dbType) {
            logger.debug("当前连接数据库类型为：" + DatabaseTypeEnum.SQLITE.typeStr);
            //先判断是否配置了sqlite3数据库文件路径
            String sqlitePath = env.getProperty("db.sqlite.path");
            // A blank or absent db.sqlite.path falls back to the fixed file path in the else
            // branch.
            if (StringUtils.isNotBlank(sqlitePath)) {
                dataSource.setUrl("jdbc:sqlite:" + sqlitePath);
                System.out.println("===========================" + sqlitePath);
            } else {
                dataSource.setUrl("jdbc:sqlite:/home/xdja/conf/db.sqlite3");
            }

            //sqlite3使用xerial的JDBC驱动
            dataSource.setDriverClassName("org.sqlite.JDBC");

            //获取连接时最大等待时间，单位毫秒
            dataSource.setMaxWait(60 * 1000);
            //最大连接池数量
            dataSource.setMaxActive(20);

            //配置sqlite基本参数（时间格式，日志模式，同步方式，忙等超时）
            SQLiteConfig sqLiteConfig = new SQLiteConfig();
            // Starts from the driver's default properties and overrides four. Dates are stored as
            // text in this format, and write-ahead logging lets readers proceed alongside a
            // writer. Every commit is fully synced, and a locked database is waited on for up to
            // 30000 ms before the call fails.
            Properties properties = sqLiteConfig.toProperties();
            properties.setProperty("date_string_format", "yyyy-MM-dd HH:mm:ss");
            properties.setProperty("journal_mode", "WAL");
            properties.setProperty("synchronous", "FULL");
            properties.setProperty("busy_timeout", "30000");
            dataSource.setConnectProperties(properties);
        } else {
            logger.error("不支持的数据库类型");
            throw new DAOException("unsupported database type");
        }
        return dataSource;
    }

    @Bean
    public DynamicDaoTemplate dynamicDaoTemplate() {
        // Both DAO paths sit on the same DynamicDataSource, so each reaches the same master and
        // slaves.
        return new DynamicDaoTemplateImpl(namedJdbcTemplate(), nutDao());
    }

    @Bean
    public NamedParameterJdbcTemplate namedJdbcTemplate() {
        return new NamedParameterJdbcTemplate(dynamicDataSource());
    }

    @Bean
    public NutDao nutDao() {
        // Redis storage: no NutDao is created, and dynamicDaoTemplate is built with null in its
        // place.
        if (ConfigUtils.isRedisCache(env)) {
            // 系统使用Redis作为数据库存储
            logger.info("系统采用Redis作为数据库存储数据");
            return null;
        }
        logger.info("系统采用Mysql作为数据库存储数据");
        NutDao nutDao = new NutDao(dynamicDataSource());
        // Hands NutDao's statement execution to the springDaoRunner bean instead of the default
        // Nutz runner.
        nutDao.setRunner(springDaoRunner());
        return nutDao;
    }

    /**
     * 自定义Spring事务控制
     */
    @Bean
    public SpringDaoRunner springDaoRunner() {
        return new SpringDaoRunner();
    }

    @Bean
    public DynamicDataSourceTransactionManager transactionManager() {
        DynamicDataSourceTransactionManager transactionManager = new DynamicDataSourceTransactionManager();
        // Uses the same data source as the templates, so a transaction holds the connection their
        // statements run on.
        transactionManager.setDataSource(dynamicDataSource());
        return transactionManager;
    }

    /**
     * 声明式事务控制
     */
    @Bean
    public TransactionInterceptor txAdvice() {
        // A method whose name matches a pattern here runs in a transaction that joins any current
        // one. For example, deleteUser matches delete*. That transaction rolls back on any
        // Exception, checked ones included. A name such as findUser matches nothing, so this
        // interceptor starts no transaction for it.
        NameMatchTransactionAttributeSource source = new NameMatchTransactionAttributeSource();
        //只读
        RuleBasedTransactionAttribute readOnlyTx = new RuleBasedTransactionAttribute();
        readOnlyTx.setReadOnly(true);
        //当前存在事务则使用当前事务,不存在则创建新事务
        RuleBasedTransactionAttribute requiredTx = new RuleBasedTransactionAttribute(TransactionDefinition.PROPAGATION_REQUIRED,
                Collections.singletonList(new RollbackRuleAttribute(Exception.class)));

        Map<String, TransactionAttribute> txMap = new HashMap<>();
        txMap.put("add*", requiredTx);
        txMap.put("save*", requiredTx);
        txMap.put("insert*", requiredTx);
        txMap.put("create*", requiredTx);
        txMap.put("update*", requiredTx);
        txMap.put("modify*", requiredTx);
        txMap.put("delete*", requiredTx);
        txMap.put("remove*", requiredTx);
        txMap.put("exec*", requiredTx);
        txMap.put("do*", requiredTx);
        source.setNameMap(txMap);
        return new TransactionInterceptor(transactionManager(), source);
    }

    @Bean
    public Advisor txAdviceAdvisor() {
        AspectJExpressionPointcut pointcut = new AspectJExpressionPointcut();
        //这里只对Service层做事务控制
        pointcut.setExpression("execution (public * com.ralvalor..service.*.*ServiceImpl.*(..))");
        return new DefaultPointcutAdvisor(pointcut, txAdvice());

    }

}
