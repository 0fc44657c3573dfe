/*
 * Runs a scheduled cleanup of expired certificates, timed by the cron expression in the
 * task.expired.cert.del.cron property. On each trigger it checks the environment through
 * ConfigUtils and, when cleanup applies, hands the deletion to DelExpireCertService, logging
 * start, completion or failure.
 */
package com.ralvalor.pki.ocsp.task;

import com.ralvalor.pki.ocsp.certmanager.service.task.DelExpireCertService;
import com.ralvalor.pki.ocsp.core.exception.ServiceException;
import com.ralvalor.pki.ocsp.init.ConfigUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
@EnableScheduling   // 开启定时任务
public class Task {
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    private DelExpireCertService delExpireCertService;

    @Autowired
    Environment environment;

    @Scheduled(cron = "${task.expired.cert.del.cron}")
    public void expiredCertArchive() {
        // Cleanup runs only when ConfigUtils.isRedisCache returns false; otherwise each scheduled run
        // does nothing.
        if(!ConfigUtils.isRedisCache(environment)){
            logger.debug("开始清理过期证书==========");
            try {
                delExpireCertService.delExpireCertService();
                logger.debug("过期证书清理完成==========");
            } catch (ServiceException e) {
                logger.error("Task清理过期证书败，", e);
            }
        }
    }
}
