/*
 * Single-method callback through which an implementer receives a click identified by an integer
 * position.
 */
package status.saver.totalstatusdownloader.interfaces;

public interface clicka {
    void click(int position);
}
