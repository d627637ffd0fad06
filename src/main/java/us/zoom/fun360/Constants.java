package us.zoom.fun360;

/**
 * Shared constants of the app; MainActivity implements it.
 */
public interface Constants {
}
