package com.mileren.grid.gsa;

/**
 * A process for the agent's tests: says hello with its arguments, then waits to be stopped.
 */
public class Echo {

    public static void main(String[] args) throws InterruptedException {
        System.out.println("hello " + String.join(" ", args));
        Thread.sleep(30000);
    }
}
