package icecube.daq.datachecker;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the base class of all tasks. Each task may have sub-tasks, which is
 * implemented in the task itself.
 * Each task (including sub-tasks) should have ONLY ONE parent. This MUST be
 * avoided to avoid duplicated execution.
 * For example , to make a task tree, it should follow this style (Sorry for
 * the lousy diagram below, I do not know how to make it look nicer):
 * <br>
 * <br>+ sub1 + sub11
 * <br>| |
 * <br>| +-- sub12--sub121
 * <br>|
 * <br>top --| + sub3
 * <br>| |
 * <br>| +-- sub4
 * <br>|
 * <br>+ subA
 */
public abstract class AbstractTask
{
    /**
     * A task held in two parents' lists is executed once per parent, so each task belongs under
     * only one parent.
     */
    private List mt_Tasks = new ArrayList();

    /**
     * Set only after exec returns. A sub-task that has not run yet is run by executeSubTasks
     * through its own executeTask.
     */
    private boolean mb_HasExecuted = false;

    /**
     * An inactive task is skipped together with its whole subtree.
     */
    private boolean mb_IsActive = true;

    /**
     * true runs children before the task itself, false runs the task first. In executeSubTasks the
     * parent's setting decides the order for its children that have run before.
     */
    private boolean mb_ExecuteSubTaskFirst = true;

    /**
     * Constructor of AbstractTask
     */
    public AbstractTask()
    {
    }

    /**
     * add a sub task
     * @param task sub task to be added
     */
    public void addSubTask(AbstractTask task) {
        mt_Tasks.add(task);
    }

    /**
     * clear all sub tasks
     */
    public void clearSubTasks() {
        mt_Tasks.clear();
    }


    /**
     * set flag to execute subtask first or later (default is true)
     * @param b boolean value (true or false)
     */
    public void executeSubTaskFirst(boolean b)
    {
        mb_ExecuteSubTaskFirst = b;
    }
    /**
     * execute myself (will be overriden for each concrete class).
     * @param option option to be executed.
     */
    abstract public void exec(String option);


    /**
     * set flag to be active
     * @param f active flag
     */
    public void setActiveFlag(boolean f) {
        mb_IsActive = f;
    }

    /**
     * get active flag
     * @return active flag
     */
    public boolean isActive()
    {
        return mb_IsActive;
    }


    /**
     * execute the "exec" function recursively with the given option
     * @param option option to be passed to exec() function.
     */
    public void executeTask(String option) {

        if (!isActive()) {
            return;
        }

        if (mb_ExecuteSubTaskFirst) {
            // execute its(sub) children first
            executeSubTasks(option);

            // invoke myself
            exec(option);
            mb_HasExecuted = true;
        } else {
            // invoke myself
            exec(option);
            mb_HasExecuted = true;

            // then execute its(sub) children
            executeSubTasks(option);
        }
    }


    /**
     * execute the "exec" function for subtasks recursively with
     * the given option. This should be called by "executeTask" function.
     * "executeTask" function provide most top level task running while
     * "executeSubTasks" provide task tree walkthrough as well as running
     * of tasks in the tree.
     * @param option option to be passed to exec() function.
     */
    public void executeSubTasks(String option) {
        // The size is read once, so sub-tasks added during this pass are not visited until the
        // next one.
        int iSize = mt_Tasks.size();

        for (int i = 0; i < iSize; i++) {
            AbstractTask curtask = (AbstractTask) mt_Tasks.get(i);
            if (!curtask.isActive()) {

            } else if (!curtask.mb_HasExecuted) {    // check if it is executed
                // A child that was never executed runs with its own ordering flag.
                curtask.executeTask(option);
            } else {
                // This task's ordering flag is used, not the child's.
                if (mb_ExecuteSubTaskFirst) {
                    // execute its(sub) children first
                    curtask.executeSubTasks(option);
                    // invoke myself
                    curtask.exec(option);
                    curtask.mb_HasExecuted = true;
                } else {
                    // invoke myself
                    curtask.exec(option);
                    curtask.mb_HasExecuted = true;
                    // then execute its(sub) children
                    curtask.executeSubTasks(option);

                }
           }
        }
    }

}
