package com.soldelio.shell;

/**
 * One candidate produced by the engine.
 */
public interface ICandidate {
}
