package com.ebensz.recognizer.latest;

import java.util.List;

/**
 * A plain stand-in for the vendor's pen SDK, which can't be had: the candidates a handwriting recognizer found, best first.
 */
public class Result {
    private final List<String> candidates;

    public Result(List<String> candidates) {
        this.candidates = candidates;
    }

    public String getBestCandidate() {
        return candidates.isEmpty() ? null : candidates.get(0);
    }
}
