package unnamed;

/**
 * The home screen's state from the server, bound into layout activity_home. Status 2 gives the tab
 * badges the new-banner look.
 */
public class HomeStatus {
    public int status;
}
