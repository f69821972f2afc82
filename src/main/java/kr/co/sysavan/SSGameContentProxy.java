package kr.co.sysavan;

import kr.co.sysavan.sspatcher.FileHelper;

/**
 * 게임 콘텐츠(패치 파일)를 두는 저장소에 대한 정보.
 */
public final class SSGameContentProxy {
    /** 콘텐츠 저장소(앱 내부 저장소)의 남은 용량(byte). */
    public static long getFreeSpace() {
        return FileHelper.getUsableSpace(FileHelper.getInternalFile(""));
    }

    private SSGameContentProxy() {
    }
}
