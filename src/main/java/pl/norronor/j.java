package pl.norronor;

/**
 * Stands for the call-site bootstrap whose names and keys the code hides; the project does not decode them.
 */
final class j {
}
