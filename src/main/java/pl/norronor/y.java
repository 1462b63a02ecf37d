package pl.norronor;

/**
 * The plugin's items.
 */
class y {

    y(D store) {
    }
}
