/*
 * Builds a score task for one page and language, then lets Spring fill the task's @Autowired
 * fields, as the task is not itself a bean; a task made with new alone would have null managers.
 */
package com.k15t.scroll.acrolinx.services.update;

import com.k15t.scroll.acrolinx.services.update.impl.AcrolinxScoreUpdateTask;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.stereotype.Component;

@Component
public class AcrolinxScoreUpdateTaskFactory {

    @Autowired
    private AutowireCapableBeanFactory beanFactory;


    public AcrolinxScoreUpdateTask createTask(long pageId, String languageKey) {
        AcrolinxScoreUpdateTask task = new AcrolinxScoreUpdateTask(pageId, languageKey);
        beanFactory.autowireBean(task);
        return task;
    }

}
