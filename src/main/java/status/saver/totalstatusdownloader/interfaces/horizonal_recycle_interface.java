/*
 * Single-method callback through which an implementer is asked to update for an integer position.
 */
package status.saver.totalstatusdownloader.interfaces;

public interface horizonal_recycle_interface {
    void update(int position);
}
