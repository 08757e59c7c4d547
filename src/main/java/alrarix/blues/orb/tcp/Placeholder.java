package alrarix.blues.orb.tcp;

/**
 * A simple class to get at a private constructor.
 */
class Placeholder {
}
