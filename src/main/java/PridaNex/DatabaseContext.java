package PridaNex;

/** What is known about a database error (SqlExceptionFactory). */
public class DatabaseContext {
}
