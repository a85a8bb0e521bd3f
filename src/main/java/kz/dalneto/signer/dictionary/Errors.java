/*
 * Lists the error cases the signer can report, each carrying a fixed Russian message. getMessage
 * returns that message, and a constant's name is the key that identifies each case.
 */
package kz.dalneto.signer.dictionary;

public enum Errors {
    GET_PASSWORD_ERROR("отмена ввода пароля"),
    ALREADY_PROCESSING("процесс уже запущен (имеется незавершенный процесс)"),
    PROCESS_ERROR("ошибка обработки команды"),
    CONTEXT_CAN_NOT_DOWNLOAD_ALL_BYTES("Не удалось скачать заявленное число байт"),
    CONTEXT_DOWNLOAD_ERROR("Ошибка скачивания контекста"),
    CONTEXT_SIZE_ERROR("ошибка скачивания, когда переданный размер (signFilesSize) оказался меньше фактического (проверяется по доступности оставшихся байт в inputStream контекста)"),
    PROCESS_STOPPED("процесс остановлен по таймауту");

    private String message;

    Errors(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
