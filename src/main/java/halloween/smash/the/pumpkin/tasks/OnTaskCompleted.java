/*
 * Callback that AccessServerPostTask invokes once its POST has finished.
 */
package halloween.smash.the.pumpkin.tasks;

public interface OnTaskCompleted{
    void onTaskCompleted();
}
