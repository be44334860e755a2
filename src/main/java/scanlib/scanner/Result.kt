package scanner

/** What a scan found. */
class Result<T>(val result: T)
