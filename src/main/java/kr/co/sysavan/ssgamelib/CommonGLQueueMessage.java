package kr.co.sysavan.ssgamelib;

/**
 * 게임(호스트)이 구현한다: 받은 Runnable 을 GL 스레드에서 실행한다.
 */
public interface CommonGLQueueMessage {
    void run(Runnable runnable);
}
