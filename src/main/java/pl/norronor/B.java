package pl.norronor;

/**
 * Stands for the constant bootstrap whose names and keys the code hides; the project does not decode them.
 */
final class B {
}
