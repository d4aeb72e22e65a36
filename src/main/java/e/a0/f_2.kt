package e.a0

/**
 * Every iteration shares the one iterator, so the sequence can be walked only once.
 */
public fun <T> Iterator<T>.asSequence(): Sequence<T> = Sequence { this }.constrainOnce()

public fun <T> Sequence<T>.constrainOnce(): Sequence<T> {
    // An already constrained sequence is returned as is, not wrapped twice.
    return if (this is ConstrainedOnceSequence<T>) this else ConstrainedOnceSequence(this)
}
