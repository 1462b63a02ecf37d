/*
 * An enum of fifteen constants; Definition takes one as its first constructor argument.
 */
package pl.norronor;

enum Kind {
    ca, cc, cd, ce, cf, cg, ch, ci, cj, ck, cl, cm, cn, cz, cE
}
