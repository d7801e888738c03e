package unnamed;

import com.daldevan.motor0.Principal;

/**
 * Sincronizador de registros. Envía el registro actual y luego de que se
 * termine el envío, lo elimina y continua enviando los demás.
 */
public final class SyncRunner implements Runnable {
  private Principal principal = null;
  private HttpPostTask currentTask = null;

  /**
   *
   * @param principal Objeto padre
   */
  public SyncRunner(Principal principal) {
    this.principal = principal;
  }
  /**
   * Envía los registros pendientes y actualiza el indicador de progreso.
   */
  public final synchronized void run() {
    int recordsCount = 0;
    Thread bgThread;
    String finalMessage = UiStrings.noDataToTransferMessage;
    String filteredQuery;
    // Keep sending while every record is accepted (status 2)
    principal.alertMode = 2;
    while (principal.alertMode == 2 && principal.store.hasNextRecord()) {
      principal.selectedEntryId = principal.store.nextRecord();
      principal.store.buildFormParams();
      recordsCount++;
      filteredQuery = HttpUtils.buildQuery(principal.store.formFields);
      // Drop the last character of the query
      filteredQuery = filteredQuery.substring(0, (filteredQuery.length() - 1));
      currentTask = new HttpPostTask(AppConfig.baseUrl + AppConfig.addFillPath, filteredQuery, recordsCount);
      bgThread = new Thread(currentTask);
      bgThread.start();
      try {
        while (bgThread.isAlive()) {
          principal.progressGauge.setLabel(currentTask.progressText);
          wait(1000);
        }
      } catch (InterruptedException error) {
        error.printStackTrace();
      }
      if (currentTask.status == 2) {
        // A record is deleted only after the server has accepted it.
        principal.store.deleteCurrentRecord();
      } else {
        principal.alertMode = currentTask.status;
      }
      // Only the last task's message is shown. With no records, the "no data" message stays.
      finalMessage = currentTask.message + "\n" + currentTask.errorMessage;
    }
    principal.showMessage(finalMessage);
  }
}
