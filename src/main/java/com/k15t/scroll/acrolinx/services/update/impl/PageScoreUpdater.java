/*
 * Listens for page create and update events and refreshes the page's Acrolinx scores on a
 * fixed-size background pool. For each event it checks three things: the space setting, the
 * license, and the current user's group membership. If all pass, it marks every language of the
 * page as updating and queues a CheckQueueItem once the surrounding transaction commits; otherwise
 * it marks the scores outdated. Each worker restores a Struts context with a copied request, runs
 * as the editing user, and creates and runs one score task per language in its own transactions,
 * but only while the page still has the version seen at event time. initialize must run before
 * events arrive, because it builds the pool and registers the listener.
 */
package com.k15t.scroll.acrolinx.services.update.impl;

import com.atlassian.confluence.core.SynchronizationManager;
import com.atlassian.confluence.event.events.content.page.PageCreateEvent;
import com.atlassian.confluence.event.events.content.page.PageUpdateEvent;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.web.context.StaticHttpContext;
import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.atlassian.util.concurrent.ThreadFactories;
import com.k15t.scroll.acrolinx.model.check.PageScoreHelper;
import com.k15t.scroll.acrolinx.services.config.ConfigurationManager;
import com.k15t.scroll.acrolinx.services.license.AlxLicenseManager;
import com.k15t.scroll.acrolinx.services.license.LicenseException;
import com.k15t.scroll.acrolinx.services.update.AcrolinxScoreUpdateTaskFactory;
import com.k15t.scroll.acrolinx.ui.AcrolinxPermissionHelper;
import com.opensymphony.xwork2.ActionContext;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.struts2.ServletActionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PageScoreUpdater {

    private static final Logger logger = LoggerFactory.getLogger(PageScoreUpdater.class);
    /**
     * Pool size used when the system property is missing or not a number.
     */
    private static final int MAX_WORKER_THREADS_DEFAULT = 3;
    private static final String MAX_WORKER_THREADS_PROPERTY = "com.k15t.scroll.scroll-acrolinx.check-worker-count";
    private static final String WORKER_THREADS_PREFIX = "acrolinx-check";

    @Autowired
    private PageManager pageManager;

    @Autowired
    private EventPublisher eventPublisher;

    @Autowired
    private TransactionTemplate transactionTemplate;

    @Autowired
    private AcrolinxScoreUpdateTaskFactory acrolinxScoreUpdateTaskFactory;

    @Autowired
    private AlxLicenseManager alxLicenseManager;

    @Autowired
    private ConfigurationManager configurationManager;

    @Autowired
    private UserAccessor userAccessor;

    @Autowired
    private PageScoreHelper pageScoreHelper;

    @Autowired
    private AcrolinxPermissionHelper acrolinxPermissionHelper;

    @Autowired
    private SynchronizationManager synchronizationManager;

    private ThreadPoolExecutor threadPoolExecutor;


    @PostConstruct
    public void initialize() {
        // NumberUtils.toInt falls back to the default for a null or unparsable value, so "5" gives
        // 5 and "abc" gives 3. A zero or negative value makes the ThreadPoolExecutor constructor
        // throw IllegalArgumentException.
        int maxThreads = NumberUtils.toInt(System.getProperty(MAX_WORKER_THREADS_PROPERTY), MAX_WORKER_THREADS_DEFAULT);
        logger.info("Initialized worker thread pool with maximum size '{}'.", maxThreads);
        // Core and maximum sizes are equal and the queue is unbounded, so the pool never grows
        // beyond maxThreads and extra checks wait in the queue.
        this.threadPoolExecutor = new ThreadPoolExecutor(maxThreads, maxThreads, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<>(), ThreadFactories.namedThreadFactory(WORKER_THREADS_PREFIX));
        eventPublisher.register(this);
    }

    @PreDestroy
    public void destroy() {
        eventPublisher.unregister(this);
        // shutdownNow interrupts running checks and discards queued ones.
        threadPoolExecutor.shutdownNow();
    }

    @EventListener
    public void onPageCreated(PageCreateEvent event) {
        handlePage(event.getPage());
    }

    @EventListener
    public void onPageUpdated(PageUpdateEvent event) {
        handlePage(event.getPage());
    }

    private void handlePage(AbstractPage page) {
        // If the space is disabled, the event changes no score at all.
        if (!configurationManager.loadSpaceConfiguration(page.getSpaceKey()).isEnabledInSpace()) {
            logger.debug("Skipping check for page '{}', as the plugin not enabled in this space.", page);
            return;
        }

        // Language keys are read once in the event thread, so whichever branch is taken acts on
        // the same list.
        List<String> languageKeys = pageScoreHelper.getLanguageKeys(page);

        if (isValidLicenseInstalled()) {
            if (acrolinxPermissionHelper.isCurrentUserInAcrolinxUsersGroups()) {
                // Scores are marked as updating before the check is queued, so they show as
                // pending until the worker replaces them.
                for (String languageKey : languageKeys) {
                    markAsUpdating(page.getId(), languageKey);
                }
                asynchronouslyCheckPage(page);
            } else {
                logger.warn("Page '{}' has been updated by a non-acrolinx enabled user, setting page score "
                                + "to 'outdated'.",
                        page);
                for (String languageKey : languageKeys) {
                    pageScoreHelper.markAsOutdated(page, languageKey);
                }
            }
        } else {
            logger.warn("Could not perform score update due to license problems. Marking page as outdated: {}", page);
            for (String languageKey : languageKeys) {
                pageScoreHelper.markAsOutdated(page, languageKey);
            }
        }
    }


    /**
     * The license manager signals an invalid license only by throwing LicenseException, which is
     * turned into false here.
     */
    private boolean isValidLicenseInstalled() {
        try {
            this.alxLicenseManager.validateLicense();
            return true;
        } catch (LicenseException e) {
            return false;
        }
    }

    /**
     * Looks the page up again by ID through pageManager.getPage and passes the result to the
     * helper.
     */
    private void markAsUpdating(final long pageId, String languageKey) {
        AbstractPage page = pageManager.getPage(pageId);
        pageScoreHelper.markAsUpdating(page, languageKey);
    }

    private void asynchronouslyCheckPage(AbstractPage page) {
        // ID, version and username are captured now, in the event thread, because the worker has
        // no access to this thread's user or page object.
        final CheckQueueItem checkQueueItem = new CheckQueueItem(page.getId(), page.getVersion(), AuthenticatedUserThreadLocal.getUsername());
        // The submit is deferred until the current transaction commits successfully, so the worker
        // reads the committed page version; on rollback nothing is queued.
        synchronizationManager.runOnSuccessfulCommit(() -> threadPoolExecutor.submit(checkQueueItem));
        // Because the submit is deferred, the size logged here may not yet include this item.
        logger.debug("Added a new item to the check queue. Current queue size: " + this.threadPoolExecutor.getQueue().size());
    }

    private void checkPage(final long pageId, final int targetPageRevision, final String username) {
        logger.debug("Performing Acrolinx check for page with ID: " + pageId);

        try {
            // establish security and get language keys
            List<String> languageKeys = this.transactionTemplate.execute(() -> {
                AuthenticatedUserThreadLocal.set(userAccessor.getUserByName(username));
                return pageScoreHelper.getLanguageKeys(pageManager.getAbstractPage(pageId));
            });

            // Each language gets its own transaction and error handling, so a failure marks only
            // that language as outdated.
            for (String languageKey : languageKeys) {
                performScoreUpdate(pageId, targetPageRevision, languageKey);
            }
        } finally {
            // Clearing the user keeps the pooled thread from carrying this identity into its next
            // task.
            AuthenticatedUserThreadLocal.set(null);
        }
    }

    private void performScoreUpdate(final long pageId, final int targetPageRevision, String languageKey) {
        // Example: the event saw version 7 but the page is now at version 8, so null is returned
        // and this check is skipped.
        AcrolinxScoreUpdateTask task = this.transactionTemplate.execute(() -> {
            AbstractPage page = pageManager.getPage(pageId);
            if (page != null && page.getVersion() == targetPageRevision) {
                return acrolinxScoreUpdateTaskFactory.createTask(pageId, languageKey);
            } else {
                logger.warn("Page with ID " + pageId + " and version " + targetPageRevision + " does no longer exist or has been " +
                        "updated in the meantime. Doing nothing now for safety reasons.");
                return null;
            }
        });

        if (task == null) {
            return;
        }

        try {
            logger.debug("Starting score update for page with ID " + pageId);
            // The task runs outside the transaction template; only the page lookup and task
            // creation above are transactional.
            task.execute(null);
            logger.debug("Finished score update for page with ID " + pageId);
        }
        catch (RuntimeException e) {
            logger.error("Could not perform score update. Marking page as outdated.", e);
            markAsOutdated(pageId, languageKey);
        }
    }

    private void markAsOutdated(final long pageId, String languageKey) {
         // Marking runs in a new transaction; a page deleted in the meantime is left alone.
         this.transactionTemplate.execute(() -> {
             AbstractPage page = pageManager.getPage(pageId);
             if (page != null) {
                 pageScoreHelper.markAsOutdated(page, languageKey);
             }
             return null;
         });
    }


    /**
     * Runnable submitted to the pool for one page check; it carries only IDs and a request copy,
     * not live page objects.
     */
    public class CheckQueueItem implements Runnable {
        private final long pageId;
        private final int targetPageRevision;
        private final String username;
        private final HttpServletRequest clonedServletRequest;

        CheckQueueItem(final long pageId, final int targetPageRevision, final String username) {
            this.pageId = pageId;
            this.targetPageRevision = targetPageRevision;
            this.username = username;
            // The constructor runs in the event thread, so StaticHttpContext still returns the
            // live request, which is copied for use after that request has ended.
            this.clonedServletRequest = new ClonedHttpServletRequest(new StaticHttpContext().getRequest());
        }

        @Override
        public void run() {
            try {
                // Gives the worker thread its own action context and request before the check
                // reads them.
                ActionContext.setContext(new ActionContext(new HashMap<>()));
                ServletActionContext.setRequest(this.clonedServletRequest);
                PageScoreUpdater.this.checkPage(this.pageId, this.targetPageRevision, this.username);
            } catch (Exception exception) {
                logger.error(exception.getMessage(), exception);
            } finally {
                // Clears the copied request from the pooled thread once the check ends, whether it
                // succeeded or not.
                ServletActionContext.setRequest(null);
            }
        }
    }
}
